/*
 * Modal progress dialog showing the message the caller passes in.
 */
package com.zt.mall.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.calvonix.xiaobao.R;

/**
 * 加载对话框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String message) {
		super(context, R.style.MyDialogStyle);
		setContentView(R.layout.loadingdlialog);
		TextView tv = (TextView) findViewById(R.id.loadingdialog);
		tv.setText(message);
		// Touches outside do not close it, but Back still can, since it stays cancelable.
		setCanceledOnTouchOutside(false);
	}
}
