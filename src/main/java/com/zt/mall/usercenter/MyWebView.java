/*
 * Shows one web page named by the "content" intent extra, with a back button that finishes the
 * activity. Two known page names also set the title, JavaScript is enabled and cached copies are
 * preferred over the network.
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
import com.zt.mall.view.MyTextView;

public class MyWebView extends Activity {

	private ImageView back;
	private WebView webview;
	private Intent intent;
	private String content = "";
	private MyTextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.webview);

		webview = (WebView) findViewById(R.id.webview_webView1);
		back = (ImageView) findViewById(R.id.webview_back);
		title = (MyTextView) findViewById(R.id.webview_title);
		intent = this.getIntent();
		content = intent.getStringExtra("content");
		
		if("getpassword.html".equals(content)){
			title.setText("找回密码");
		}else if("connect.html".equals(content)){
			title.setText("联系我们");
		}
		

		WebSettings webSettings = webview.getSettings();
		// Serves a cached copy whenever one exists, even a stale one, and goes to the network only
		// otherwise.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.getSettings().setJavaScriptEnabled(true);
		
		// Values starting with http, which includes https, load as given; any other value, such as
		// connect.html, is appended to the fixed base address.
		if("http".equals(content.substring(0, 4))){
			webview.loadUrl(content);
		}else {
			webview.loadUrl("http://api.shop.example/"+content);
		}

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
