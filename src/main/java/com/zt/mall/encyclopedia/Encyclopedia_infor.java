/*
 * Shows one encyclopedia article. When a network is available, onCreate posts the loreId from the
 * intent to the detail endpoint. The response fills the title, author, time, view count and text.
 * An optional content image is shown, or hidden when the server sends none. The back button only
 * finishes the activity.
 */
package com.zt.mall.encyclopedia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.calvonix.xiaobao.R;
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.MyTextView;

import java.util.Map;

/**
 * 百科详情
 */
public class Encyclopedia_infor extends Activity implements View.OnClickListener {
	private ImageView back, iv_content;
	private MyTextView tv_biaoti, tv_username, tv_time, tv_seenum, tv_content;
	private ToastShow toast;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private MyApplication myApplication;
	private String url, loreId = "";
	private LoadingDialog loadingDialog;
	private ImageLoader mImageLoader;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.encyclopedia_infor);
		// The loader is fetched before MyApplication.initImageLoader runs. This works because
		// getInstance returns the same singleton that the init call then configures.
		mImageLoader = ImageLoader.getInstance();
		init();
		toast = new ToastShow(Encyclopedia_infor.this);
		mQueue = Volley.newRequestQueue(this);
		myApplication = (MyApplication) getApplication();
		MyApplication.initImageLoader();
		url = "http://api.shop.example/lore/queryInfo.do";
		loadingDialog = new LoadingDialog(Encyclopedia_infor.this, "加载中");
		// Read once here and later added to the request by getParams.
		loreId = getIntent().getStringExtra("loreId");
		// Images show a stub while loading and a placeholder for empty or failed URIs. They are
		// cached on disk but not in memory, and decoded subsampled in RGB_565.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.picmoren2)
		.showImageForEmptyUri(R.drawable.picmoren)
		.showImageOnFail(R.drawable.picmoren)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// With no active network, only a toast appears and no request is sent.
		if (ifinternetCenect()) {
			loadingDialog.show();
			SendPost();
		}
	}

	private void init() {
		back = (ImageView) findViewById(R.id.encyclopedia_infor_back);
		tv_biaoti = (MyTextView) findViewById(R.id.encyclopedia_infor_biaoti);
		tv_username = (MyTextView) findViewById(R.id.encyclopedia_infor_username);
		tv_time = (MyTextView) findViewById(R.id.encyclopedia_infor_time);
		tv_seenum = (MyTextView) findViewById(R.id.encyclopedia_infor_seenum);
		tv_content = (MyTextView) findViewById(R.id.encyclopedia_infor_content_tv);
		iv_content = (ImageView) findViewById(R.id.encyclopedia_infor_content_iv);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.encyclopedia_infor_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取百科详情
	 */
	private void SendPost() {
		// The response is a JSON envelope whose result must equal "success". Its data field is
		// parsed again into the map of article fields. Any missing key or parse error throws
		// inside the try and is only logged.
		stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Map<String, Object> map = GjsonUtil.toMap(response);
							if ("success".equals(map.get("result").toString())) {
								map = GjsonUtil.toMap(map.get("data").toString());
								tv_biaoti.setText(map.get("title").toString());
								if (map.get("author") != null && !"".equals(map.get("author"))) {
									tv_username.setText(map.get("author").toString());
								} else {
									tv_username.setText("匿名");
								}
								String time = map.get("dateTime").toString();
								// The last two characters of dateTime are dropped, so a
								// 21-character value shows 19 characters. A value shorter than two
								// characters throws, which skips the remaining fields.
								tv_time.setText(time.substring(0, time.length() - 2));
								tv_seenum.setText("浏览：" + map.get("viewNumber").toString() + "次");
								tv_content.setText(map.get("content").toString());
								// 有内容图片时显示
								if (map.get("contentImg") != null && !"".equals(map.get("contentImg"))) {
									// contentImg is a server-relative path joined to the base
									// address. When there is no image, GONE also removes the
									// image's space from the layout.
									iv_content.setVisibility(View.VISIBLE);
									mImageLoader.displayImage("http://api.shop.example" + map.get("contentImg").toString(), iv_content, options);
								} else {
									iv_content.setVisibility(View.GONE);
								}
							} else {
								toast.toastShow(map.get("message").toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after the try and catch, so a parse failure does not leave the
						// dialog showing.
						loadingDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						toast.toastShow("获取数据失败,请稍后重试");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it builds the body. It takes a fresh map from
				// MyApplication and adds loreId to it.
				Map<String, String> map = myApplication.getMap();
				map.put("loreId", loreId);
				return map;
			}

			@Override
			public RetryPolicy getRetryPolicy() {
				// The first attempt times out after 7000 ms and one retry is allowed. The
				// multiplier of 1.0 doubles the timeout, so the retry waits 14000 ms.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, 1, 1.0f);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng tracking needs onResume and onPause to be called in matching pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 判断网络是否可用
	private Boolean ifinternetCenect() {
		// Returns false and shows a toast when there is no active network or it is not available.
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
