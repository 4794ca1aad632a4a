/*
 * Shows the user agreement text from a string resource on a plain screen whose back icon closes
 * it.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvonix.xiaobao.R;

/**
 * 用户使用协议
 */
public class UserProtocol extends Activity {

	private ImageView back;
	private TextView content;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userprotocol);
		init();
		// The agreement text comes from the protocol string resource, set after init has found the
		// view.
		content.setText(R.string.protocol);
		back.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		back = (ImageView) findViewById(R.id.userprotocol_back);
		content = (TextView) findViewById(R.id.userprotocol_content);
	}

}
