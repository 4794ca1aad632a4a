/*
 * Shows the detail of one message. onCreate takes the message id from the intent and, when a
 * network is available, posts it to the detail endpoint behind a loading dialog. A successful
 * reply sets the title and content text. It then either loads the message image through the
 * universal image loader or hides the image view when no image path is given. Failures are shown
 * as a toast.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.calvonix.xiaobao.R;
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;

import java.util.Map;

import org.json.JSONException;

/**
 * 消息详情
 */
public class MessageCenterInfor extends Activity {
	private ImageView back;// 返回
	private TextView tv_title;// 标题
	private TextView tv_content;// 内容
	private ImageView iv_content;// 图片

	private String id = "";// 消息id
	private Intent intent;
	private MyApplication myApplication;
	private String url;
	private StringRequest stringRequest;
	private RequestQueue mQueue;
	private ToastShow toast;
	private LoadingDialog fld;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messagecenterinfor);
		init();
		toast = new ToastShow(MessageCenterInfor.this);
		mQueue = Volley.newRequestQueue(this);
		myApplication = (MyApplication) getApplication();
		// Runs before any displayImage call on the shared ImageLoader instance, which must be
		// configured before use.
		MyApplication.initImageLoader();
		url = "http://api.shop.example/news/queryInfo.do";
		fld = new LoadingDialog(MessageCenterInfor.this, "加载中");
		intent = getIntent();
		// The id comes from the "id" extra set by MessageCenter and is the only parameter added to
		// the request.
		id = intent.getStringExtra("id");

		if (ifinternetCenect()) {
			fld.show();
			SendPost();
		}
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		back = (ImageView) findViewById(R.id.messagecenterinfor_back);
		tv_title = (TextView) findViewById(R.id.messagecenterinfor_title);
		tv_content = (TextView) findViewById(R.id.messagecenterinfor_content);
		iv_content = (ImageView) findViewById(R.id.messagecenterinfor_content_iv);
	}

	/** 获取消息详情 */
	private void SendPost() {
		stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Dismissed first, so the dialog closes on any reply.
						fld.dismiss();
						try {
							Map<String, Object> map = GjsonUtil.toMap(response);
							String result = map.get("result").toString();
							if ("success".equals(result)) {
								Map<String, Object> map1 = GjsonUtil.toMap(map.get("data").toString());
								tv_title.setText(map1.get("title").toString());
								tv_content.setText(map1.get("content").toString());
								String str = map1.get("imgUrl").toString();
								// An empty imgUrl means no picture, so the view is set to GONE and
								// takes no space. Otherwise the path is appended to the host and
								// loaded.
								if (!"".equals(str)) {
									ImageLoader.getInstance().displayImage("http://api.shop.example" + str, iv_content);
								} else {
									iv_content.setVisibility(View.GONE);
								}
							} else {
								toast.toastShow(map.get("message").toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						fld.dismiss();
						toast.toastShow("获取数据失败,请稍后重试");
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = myApplication.getMap();
				map.put("id", id);
				return map;
			};

			@Override
			public RetryPolicy getRetryPolicy() {
				// Seven-second timeout and one retry, the same policy as the list request.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, 1, 1.0f);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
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

	@Override
	protected void onStop() {
		super.onStop();
		mQueue.cancelAll(this);
	}

	/**
	 * Returns true when an active network is available. Otherwise it shows a toast and returns
	 * false.
	 */
	private Boolean ifinternetCenect() {// 判断是否有网
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		} else {
			toast.toastShow("网络在开小差,请检查后重试");
			return false;
		}
	}
}
