/*
 * Shows one exchangeable item. onCreate reads the saved credentials from the "personal"
 * preferences and the item id from the intent, and when a network is available it posts them to
 * the detail endpoint behind a loading dialog. The reply fills in the name, the gold price, a
 * WebView page and an image pager, and a row of dots follows the current page. The title from the
 * reply is kept so the exchange button can pass it, with the id, to Exchange_To; until the reply
 * arrives the title is still empty.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.calvonix.xiaobao.R;
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ImageLoader;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.MyTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 可兑换物品详情
 */
public class ExChange_Infor extends Activity implements OnClickListener {
	private ImageView back;
	private MyTextView tv_goodsname, tv_goldnum;
	private ViewPager viewPager;
	private ViewGroup group;
	private WebView webView;
	private Button nowdh;
	private ToastShow toast;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private String url;
	private SharedPreferences sp;
	/**
	 * Taken from the "id" intent extra, so it is null if the caller left that extra out. It is
	 * sent as the request's "id" parameter and forwarded to Exchange_To as "resId".
	 */
	private String id = "";// 物品id
	private String title = "";
	private String userId = "";
	private String userPwd = "";
	private String userType = "";
	private List<Map<String, Object>> list_pic = new ArrayList<Map<String, Object>>();
	/**
	 * setPic fills imageViews and dotImageViews in step, so index i in both lists refers to the
	 * same picture. MyAdapter pages through imageViews, and the page listener recolours
	 * dotImageViews.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();// 滑动的图片集合
	private List<ImageView> dotImageViews = new ArrayList<ImageView>();
	private ImageLoader imageLoader;
	private MyApplication myApplication;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exchange_infor);
		// init must run first, because the WebView setting below and the click listeners need the
		// views it looks up.
		init();
		toast = new ToastShow(ExChange_Infor.this);
		mQueue = Volley.newRequestQueue(this);
		myApplication = (MyApplication) ExChange_Infor.this.getApplication();
		sp = getSharedPreferences("personal", Context.MODE_PRIVATE);
		userId = sp.getString("userId", "");
		userPwd = sp.getString("userPwd", "");
		userType = sp.getString("userType", "");
		id = getIntent().getStringExtra("id");
		url = "http://api.shop.example/exchange/resInfo.do";
		imageLoader = new ImageLoader(this);
		loadingDialog = new LoadingDialog(ExChange_Infor.this, "加载中");
		webView.getSettings().setJavaScriptEnabled(true);
		// toast must already exist here, since this check uses it to report a missing network.
		// When offline, no request is sent and no dialog is shown.
		if (ifinternetCenect()) {
			loadingDialog.show();
			SendPost();
		}
	}

	private void init() {
		back = (ImageView) findViewById(R.id.exchange_infor_back);
		tv_goodsname = (MyTextView) findViewById(R.id.exchange_infor_goodsname);
		tv_goldnum = (MyTextView) findViewById(R.id.exchange_infor_goldnum);
		viewPager = (ViewPager) findViewById(R.id.exchange_infor_pager);
		group = (ViewGroup) findViewById(R.id.exchange_infor_viewGroup);
		webView = (WebView) findViewById(R.id.exchange_infor_webView1);
		nowdh = (Button) findViewById(R.id.exchange_infor_nowdh);
		back.setOnClickListener(this);
		nowdh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exchange_infor_back:
			finish();
			break;
		case R.id.exchange_infor_nowdh:
			// 跳转到兑换页面
			Intent intent = new Intent(ExChange_Infor.this, Exchange_To.class);
			intent.putExtra("resId", id);
			intent.putExtra("resTitle", title);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void SendPost() {
		stringRequest = new StringRequest(Request.Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Map<String, Object> mmap = GjsonUtil.toMap(response);
					String result = mmap.get("result").toString();
					if (("success").equals(result)) {
						String data = mmap.get("data").toString();
						Map<String, Object> map = GjsonUtil.toMap(data);
						title = map.get("title").toString();
						tv_goodsname.setText(title);
						tv_goldnum.setText(map.get("resGold").toString() + "金币");
						// The detail page URL comes from the reply and loads with the JavaScript
						// setting made in onCreate.
						webView.loadUrl(map.get("url").toString());
						// listResImgApi is parsed into one map per picture, and setPic reads
						// "resImgUrl" from each map.
						list_pic = GjsonUtil.getInfoList(map.get("listResImgApi").toString());
						setPic();
						loadingDialog.dismiss();
					} else {
						toast.toastShow(mmap.get("message").toString());
						loadingDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				toast.toastShow("获取数据失败,请稍后重试");
				loadingDialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Starts from the application's parameter map and adds the stored credentials and
				// the item id.
				Map<String, String> map = myApplication.getMap();
				map.put("userType", userType);
				map.put("userId", userId);
				map.put("userPwd", userPwd);
				map.put("id", id);
				return map;
			}

			@Override
			public RetryPolicy getRetryPolicy() {
				// Volley's DefaultRetryPolicy: a 7000 ms timeout, one retry and a multiplier of
				// 1.0. On the retry the timeout grows by timeout × multiplier, so the second
				// attempt waits 14000 ms.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, 1, 1.0f);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
	}

	// 物品图片和小圆点
	private void setPic() {
		// Emptying both lists and the dot container first keeps exactly one dot per image if
		// setPic runs again.
		imageViews.clear();
		dotImageViews.clear();
		group.removeAllViews();
		for (int i = 0; i < list_pic.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each resImgUrl is appended to the fixed host string, and the image is loaded into a
			// FIT_XY view that stretches to fill the page.
			imageLoader.DisplayImage("http://api.shop.example" + list_pic.get(i).get("resImgUrl").toString(), imageView, false);
			imageViews.add(imageView);

			ImageView iv_dot = new ImageView(this);
			// Each dot is 10×10 pixels with a 5-pixel margin on its left and right, so
			// neighbouring dots sit 10 pixels apart.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(10, 10);
			params1.setMargins(5, 0, 5, 0);
			iv_dot.setLayoutParams(params1);
			// 默认第一个点为选中状态
			if (i == 0) {
				iv_dot.setBackgroundResource(R.drawable.ic_focus_select);
			} else {
				iv_dot.setBackgroundResource(R.drawable.ic_focus);
			}
			dotImageViews.add(iv_dot);
			group.addView(iv_dot);
		}
		// The adapter is set only after imageViews is filled, because getCount reads that list's
		// size.
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only the selected dot gets ic_focus_select. For example, with three images and
				// position 2, dots 0 and 1 get ic_focus and dot 2 gets ic_focus_select.
				for (int i = 0; i < dotImageViews.size(); i++) {
					if (position == i) {
						dotImageViews.get(i).setBackgroundResource(R.drawable.ic_focus_select);
					} else {
						dotImageViews.get(i).setBackgroundResource(R.drawable.ic_focus);
					}
				}
			}
		});
	}

	// 图片适配器
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page's own ImageView from setPic is returned as the key object. isViewFromObject
			// compares it by identity, and destroyItem removes it.
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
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

	/**
	 * Returns true when an active network is available. Otherwise it shows a toast and returns
	 * false, so the caller skips the request.
	 */
	private Boolean ifinternetCenect() {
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
