// Stand-in for the Umeng social SDK's WeChat callback screen (WXCallbackActivity); it just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes without reading the intent, unlike Umeng's, which hands WeChat's reply to its
		// handler first.
		finish();
	}
}
