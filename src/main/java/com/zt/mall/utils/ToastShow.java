package com.zt.mall.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 自定义Toast，解决多次点击一直显示问题
 */
public class ToastShow {

	/**
	 * One Toast is kept per instance and its text is replaced on later calls, so repeated taps
	 * update a single toast instead of queuing many.
	 */
	private Toast toast = null;

	private Context context;

	public ToastShow(Context context) {
		this.context = context;
	}

	/**
	 * 正常弹出toast
	 * 
	 * @param text
	 */
	public void toastShow(String text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}

		toast.show();
	}

	/**
	 * 数据未查询到时使用,居中显示
	 */
	public void toastShow2() {
		if (toast == null) {
			toast = Toast.makeText(context, "未查询到数据", Toast.LENGTH_SHORT);
		} else {
			toast.setText("未查询到数据");
		}
		// The centered toast is dropped once shown, so toastShow and toastShow3 calls made after
		// this one make a new toast at the default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		toast = null;
	}

	/**
	 * 密码更改时使用
	 */
	public void toastShow3() {
		if (toast == null) {
			// The LONG duration only applies when this call creates the toast; if another method
			// created it first, the earlier duration stays.
			toast = Toast.makeText(context, "用户密码已变更,请重新登录", Toast.LENGTH_LONG);
		} else {
			toast.setText("用户密码已变更,请重新登录");
		}
		toast.show();
	}

}
