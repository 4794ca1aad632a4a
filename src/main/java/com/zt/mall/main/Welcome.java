/*
 * Launch screen that seeds the "personal" preferences with a logged-out state on first run, resets
 * the "version" flag on every start, then opens Home and finishes itself so it is not left on the
 * back stack.
 */
package com.zt.mall.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import com.calvonix.xiaobao.R;

/**
 * 启动页
 */
public class Welcome extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);

		// 第一次运行时为未登录状态
		SharedPreferences sp = getSharedPreferences("personal",
				android.content.Context.MODE_PRIVATE);
		// Only an absent or empty "state" is seeded, so a "1" saved by an earlier login survives
		// restarts.
		if ("".equals(sp.getString("state", ""))) {
			sp.edit().putString("state", "0").commit();
		}
		// 每次启动检查一次版本
		SharedPreferences versionsp = getSharedPreferences("version",
				android.content.Context.MODE_PRIVATE);
		versionsp.edit().putString("flag", "0").commit();

		Intent intent = new Intent(Welcome.this, Home.class);
		intent.putExtra("bz", "0000");
		startActivity(intent);
		finish();
	}
}
