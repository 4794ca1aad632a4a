// Stand-in for the Alibaba trade SDK's UiSettings; nothing reads it.
package com.alibaba.sdk.android.webview;

public class UiSettings {
}
