/*
 * Shows a list of recommendations for the stored user, fetched page by page with Volley POST
 * requests into a pull-to-refresh XListView. onCreate reads userId, userPwd and userType from the
 * "personal" preferences and, if a network is up, loads page 1 through SendPost. Each response is
 * appended to the shared list. Page 1 builds a new MyRecommendAdapter over the list, and later
 * pages only notify the existing adapter. Pull-down refresh and result code 20 clear the list and
 * reload from page 1, while load-more advances page before posting again.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.calvonix.xiaobao.R;
import com.zt.mall.adapter.MyRecommendAdapter;
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.XListView;
import com.zt.mall.view.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MyRecommend extends Activity implements IXListViewListener {
	private ImageView back, recommend;
	private XListView listview;
	private MyRecommendAdapter adapter;
	/**
	 * Rows from every page loaded so far; the adapter is built over this same object, so appending
	 * to it and notifying refreshes the view.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> list_more = new ArrayList<Map<String, Object>>();
	private String url, userId = "", userPwd = "", userType = "", allNumber;
	private SharedPreferences sp;
	private StringRequest stringRequest;
	private RequestQueue mQueue;
	private LoadingDialog fld;
	private ToastShow toast;
	private MyApplication myApplication;
	/**
	 * 1-based page number sent with each request; onRefresh and result code 20 reset it, and
	 * onLoadMore increments it.
	 */
	private int page = 1;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.myrecommend);
		init();// 初始化各个控件
		toast = new ToastShow(this);
		mQueue = Volley.newRequestQueue(this);
		myApplication = (MyApplication) getApplication();
		sp = this.getSharedPreferences("personal", Context.MODE_PRIVATE);
		userId = sp.getString("userId", "");
		userPwd = sp.getString("userPwd", "");
		userType = sp.getString("userType", "");

		url = "http://api.shop.example/goods/recommendList.do";

		listview.setVerticalScrollBarEnabled(false);
		listview.setDividerHeight(0);// 消除分割线
		fld = new LoadingDialog(this, "加载中");

		// Without a network no dialog is shown and nothing is posted, so the list stays empty
		// until a pull to refresh succeeds.
		if (ifinternetCenect()) {// 能够上网
			fld.show();
			SendPost();
		}

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		recommend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyRecommend.this,
						IWantRecommend.class);
				startActivityForResult(intent, 100);
			}
		});
	}

	private void init() {
		back = (ImageView) findViewById(R.id.myrecommend_back);
		recommend = (ImageView) findViewById(R.id.myrecommend_recommend);
		listview = (XListView) findViewById(R.id.myrecommend_listview);
		// Enables the footer so that reaching the bottom calls onLoadMore on this activity, which
		// is registered as the listener on the next line.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
	}

	private void SendPost() {
		stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("SendPost", response);
						list_more.clear();
						try {
							Map responsemap = GjsonUtil.toMap(response);
							String result = responsemap.get("result")
									.toString();
							if ("success".equals(result)) {
								String data = responsemap.get("data").toString();
								Map datamap = GjsonUtil.toMap(data);
								allNumber = datamap.get("allNumber").toString();
								String recommendList = datamap.get("recommendList")
										.toString();
								list_more = GjsonUtil.json2List(recommendList);
								list.addAll(list_more);
								// Example: page 1 returns 10 rows, list holds 10 and a new adapter
								// is set; load-more then fetches page 2, list grows to 20 and the
								// existing adapter is only notified. An empty first page shows a
								// toast and leaves any earlier adapter in place.
								if (page == 1 || adapter == null) {
									if (list.size() == 0) {
										toast.toastShow2();
									} else {
										adapter = new MyRecommendAdapter(
												MyRecommend.this, list);
										listview.setAdapter(adapter);
									}
									
								} else {
									adapter.notifyDataSetChanged();
								}
								fld.dismiss();
								onLoad();
							} else {
								fld.dismiss();
								String message = responsemap.get("message")
										.toString();
								// A message containing the wrong-username-or-password text clears
								// every stored preference, sets state to "0" and starts DengLu
								// with bz=exit; any other message is only shown as a toast.
								if (message.indexOf("用户名密码错误") != -1) {
									Editor editor = sp.edit();
									editor.clear();
									editor.putString("state", "0");
									editor.commit();
									toast.toastShow3();
									intent = new Intent(MyRecommend.this,
											DengLu.class);
									intent.putExtra("bz", "exit");
									startActivity(intent);
								} else {
									toast.toastShow(message);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On network failure or timeout the pull indicators are stopped and the
						// dialog closed, so the screen does not stay in a loading state.
						onLoad();
						fld.dismiss();
						toast.toastShow("获取数据失败,请稍后重试");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Credentials and page are added on top of the map the application returns, so
				// each request also carries whatever that map already holds.
				Map<String, String> map = myApplication.getMap();
				map.put("userType", userType);
				map.put("userId", userId);
				map.put("userPwd", userPwd);
				map.put("page", page + "");
				return map;
			}

			@Override
			public RetryPolicy getRetryPolicy() {// 设置超时时间
				// 7-second first timeout with one retry; Volley grows the timeout by the 1.0
				// multiplier, so the retry waits about 14 seconds.
				DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
						7 * 1000, 1, 1.0f);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
	}

	@Override
	public void onRefresh() {
		if (ifinternetCenect()) {// 能够上网
			// The list is cleared and the adapter notified before posting, so the old rows
			// disappear while page 1 loads.
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			page = 1;
			SendPost();
		} else {
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		if (ifinternetCenect()) {// 能够上网
			// page must be advanced before SendPost because getParams reads it when the request is
			// built for sending.
			page++;
			SendPost();
		} else {
			onLoad();
		}
	}

	private void onLoad() {
		// Stops both pull indicators and stamps the header with the current time in yyyy-MM-dd
		// hh:mm:ss form.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String date = sDateFormat.format(curDate);
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(date);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode rather than requestCode; 20 resets to page 1 and clears the list,
		// so the response path builds a fresh adapter.
		switch (resultCode) {
		case 20:
			page = 1;
			list.clear();
			SendPost();
			break;

		default:
			break;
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
		mQueue.cancelAll(this);
	}

	/**
	 * Returns true when an active network is reported available; otherwise it shows a toast and
	 * returns false, and callers then skip the request.
	 */
	private Boolean ifinternetCenect() {
		Boolean internetState;
		ConnectivityManager cwjManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			internetState = true;
		} else {
			toast.toastShow("网络在开小差,请检查后重试");
			internetState = false;
		}
		return internetState;
	}

}
