/*
 * Opens the URL passed in the "content" extra in a WebView with JavaScript enabled, with a back
 * button that finishes the activity.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.calvonix.xiaobao.R;

/**
 * 广告、轮播图的网页
 */
public class MessageWebView extends Activity {

	private ImageView back;
	private WebView webview;
	private Intent intent;
	/**
	 * Holds the URL to load, read from the "content" extra; it is null if that extra is missing.
	 */
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.webview);

		webview = (WebView) findViewById(R.id.webview_webView1);
		back = (ImageView) findViewById(R.id.webview_back);
		intent = this.getIntent();
		content = intent.getStringExtra("content");

		WebSettings webSettings = webview.getSettings();
		// LOAD_CACHE_ELSE_NETWORK uses cached resources even when expired and goes to the network
		// only when nothing is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(content);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
