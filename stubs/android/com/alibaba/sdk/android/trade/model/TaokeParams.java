// Stand-in for the Alibaba trade SDK's TaokeParams (taoke = affiliate params).
package com.alibaba.sdk.android.trade.model;

public class TaokeParams {
	public String pid;
}
