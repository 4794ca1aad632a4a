/*
 * Shows the signed-in user's followed accounts in two tabs, chosen by attentionType "1" or "2",
 * each with its own pull-to-refresh XListView. Both tabs share one row list and one adapter
 * reference. Tab clicks, pull-to-refresh and load-more all set page and attentionType first, then
 * call SendPost, which posts the stored credentials with those values. Its response handler
 * appends the returned page, updates both tab headers, shows only the active list view, and stops
 * the loading indicators. Callers must clear the list whenever the tab changes or the page resets,
 * because SendPost uses the list size to recognise a first page.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.calvonix.xiaobao.R;
import com.zt.mall.adapter.MyAttentionAdapter;
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

// 我的关注
public class MyAttention extends Activity implements XListView.IXListViewListener {

	private ImageView back;
	private XListView listviewxx;
	private XListView listviewbk;

	private RelativeLayout rl_xx;
	private TextView tv_xx;
	private RelativeLayout rl_bk;
	private TextView tv_bk;
	
	private Intent intent;
	private ToastShow toast;
	
	private MyApplication myApplication;
	private String url;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	/**
	 * list holds every page loaded so far for the current tab and feeds whichever adapter is
	 * attached; list_more holds only the latest page, so comparing their sizes tells SendPost
	 * whether this batch is the first.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> list_more = new ArrayList<Map<String, Object>>();
	/**
	 * One adapter reference serves both tabs; SendPost replaces it with a new one wrapping list
	 * each time a first page arrives.
	 */
	private MyAttentionAdapter adapter;

	private LoadingDialog fld;
	private SharedPreferences sp;
	private String userId = "";
	private String userPwd = "";
	private String userType = "";
	private String allNumber;
	/**
	 * Besides being sent to the server, this value decides which header text and which list view
	 * the response handler updates.
	 */
	private String attentionType = "1";//1孝心达人  2百科达人
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Sent as the "page" parameter; onLoadMore raises it, while tab clicks and onRefresh reset it
	 * to 1.
	 */
	private int page = 1;// 默认请求数据页码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myattention);
		init();
		
		toast = new ToastShow(this);
		mQueue = Volley.newRequestQueue(MyAttention.this);
		myApplication = (MyApplication) getApplication();
		sp = getSharedPreferences("personal", Context.MODE_PRIVATE);
		userId = sp.getString("userId", "");
		userPwd = sp.getString("userPwd", "");
		userType = sp.getString("userType", "");
		
		MyApplication.initImageLoader();
		url = "http://api.shop.example/personalCenter/attentionList.do";
		
		listviewxx.setVerticalScrollBarEnabled(false);//listview滚动条
		listviewbk.setVerticalScrollBarEnabled(false);//listview滚动条
		//应用 PauseOnScrollListener，滑动时暂停加载图片，停止滑动才加载
		listviewxx.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
		listviewbk.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
		
		fld = new LoadingDialog(this, "加载中");
		// The first load runs only when a network is present; otherwise the screen stays empty
		// until a tab click or pull-to-refresh.
		if (ifinternetCenect()) {
			fld.show();
			SendPost();
		}
		
		rl_xx.setOnClickListener(new View.OnClickListener() {//孝心达人
			
			@Override
			public void onClick(View v) {
				// Clearing before the request makes list and list_more equal in size when the
				// reply comes, so SendPost builds a fresh adapter on the newly shown list view
				// instead of appending to the other tab's rows.
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				attentionType="1";
				page=1;
				fld.show();
				SendPost();
			}
		});
		
		rl_bk.setOnClickListener(new View.OnClickListener() {//百科达人
			
			@Override
			public void onClick(View v) {
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				attentionType="2";
				page=1;
				fld.show();
				SendPost();
			}
		});
		listviewxx.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		back = (ImageView) findViewById(R.id.myattention_back);
		
		rl_xx =(RelativeLayout) findViewById(R.id.myattention_rl_xx);
		tv_xx = (TextView) findViewById(R.id.myattention_xx);
		rl_bk =(RelativeLayout) findViewById(R.id.myattention_rl_bk);
		tv_bk = (TextView) findViewById(R.id.myattention_bk);
		
		listviewxx = (XListView) findViewById(R.id.myattention_xx_listview);
		listviewbk = (XListView) findViewById(R.id.myattention_bk_listview);
		
		listviewxx.setPullLoadEnable(true);// 设置可加载，上拉加载更多
		listviewxx.setXListViewListener(this);// 设置监听事件
		
		listviewbk.setPullLoadEnable(true);// 设置可加载，上拉加载更多
		listviewbk.setXListViewListener(this);// 设置监听事件
	}

	/**
	 * Builds one POST whose parameters are read when Volley sends it, so page and attentionType
	 * must already hold the wanted values; the listener parses the JSON on the main thread and
	 * updates the UI directly.
	 */
	private void SendPost() {
		stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						list_more.clear();
						try {
							// 把String类型解析成Map类型
							Map<String, Object> map = GjsonUtil.toMap(response);
							// Only the literal "success" counts as a good reply; anything else
							// falls to the message branch below.
							String result = map.get("result").toString();

							if ("success".equals(result)) {
								String data = map.get("data").toString();
								Map<String, Object> data_map = GjsonUtil.toMap(data);
								allNumber = data_map.get("allNumber").toString();
								
								String attentionList = data_map.get("attentionList").toString();
								list_more = GjsonUtil.json2List(attentionList);
								
								// Rows are appended, never replaced here; replacement happens only
								// because callers clear list before page 1.
								list.addAll(list_more);
								if("1".equals(attentionType)){
									tv_xx.setText("孝心达人("+allNumber+")");
									tv_xx.setTextColor(getResources().getColor(R.color.red));
									tv_bk.setText("百科达人");
									tv_bk.setTextColor(getResources().getColor(R.color.zise66));
									listviewxx.setVisibility(View.VISIBLE);
									listviewbk.setVisibility(View.GONE);
								}else if("2".equals(attentionType)){
									tv_bk.setText("百科达人("+allNumber+")");
									tv_bk.setTextColor(getResources().getColor(R.color.red));
									tv_xx.setText("孝心达人");
									tv_xx.setTextColor(getResources().getColor(R.color.zise66));
									listviewbk.setVisibility(View.VISIBLE);
									listviewxx.setVisibility(View.GONE);
								}
								if (list_more.size() != 0) {
									// Example: after a tab click, a 10-row page gives list 10 and
									// list_more 10, so a new adapter is attached; the next page of
									// 10 makes list 20 against 10, so the existing adapter is only
									// notified.
									if (list.size() == list_more.size()) {
										if("1".equals(attentionType)){
											adapter = new MyAttentionAdapter(MyAttention.this, list, mImageLoader);
											listviewxx.setAdapter(adapter);
											onLoadxx();// 数据配置和刷新控件
										}else if("2".equals(attentionType)){
											adapter = new MyAttentionAdapter(MyAttention.this, list, mImageLoader);
											listviewbk.setAdapter(adapter);
											onLoadbx();// 数据配置和刷新控件
										}
									} else {
										adapter.notifyDataSetChanged();
										if("1".equals(attentionType)){
											onLoadxx();// 数据配置和刷新控件
										}else if("2".equals(attentionType)){
											onLoadbx();// 数据配置和刷新控件
										}
									}
								} else {
									// An empty first page means the user follows no one in this
									// tab, so a toast is shown; an empty later page just ends
									// paging. Both list views are stopped because either may be
									// waiting.
									if (page == 1) {
										toast.toastShow2();
									}
									onLoadxx();
									onLoadbx();
								}
								fld.dismiss();
							} else {
								fld.dismiss();
								String message = map.get("message").toString();
								// A wrong-password reply wipes the stored profile, marks state
								// "0", and opens DengLu with bz "exit" so the user signs in again.
								if (message.indexOf("用户名密码错误") != -1) {
									SharedPreferences.Editor editor = sp.edit();
									// 清除用户数据
									editor.clear();
									editor.putString("state", "0");
									editor.commit();
									toast.toastShow3();
									intent = new Intent(MyAttention.this, DengLu.class);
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
						// On a network error or timeout, the dialog and both list views'
						// indicators are stopped so the screen doesn't stay in a loading state.
						fld.dismiss();
						onLoadxx();
						onLoadbx();
						toast.toastShow("获取数据失败,请稍后重试");
					}
				}) {
			// 添加编码请求的参数
			protected Map<String, String> getParams() throws AuthFailureError {
				// Starts from the application's shared parameter map and adds the credentials read
				// in onCreate plus the current tab and page.
				Map<String, String> map = myApplication.getMap();
				map.put("userType", userType);
				map.put("userId", userId);
				map.put("userPwd", userPwd);
				map.put("attentionType", attentionType);
				map.put("page", page + "");
				return map;
			}
			public RetryPolicy getRetryPolicy() {
				// Volley waits 7000 ms, retries once, and with multiplier 1.0 the retry's timeout
				// grows to 14000 ms.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, 1, 1.0f);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest); // volley的队列底层自动线程执行，不需要开启

	}

	/** 数据配置和刷新控件 */
	private void onLoadxx() {
		// The list view shows this time as its last refresh; "hh" gives a 12-hour clock with no
		// AM/PM marker.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String refreshTime = sDateFormat.format(curDate);

		listviewxx.stopRefresh();
		listviewxx.stopLoadMore();
		listviewxx.setRefreshTime(refreshTime);
	}

	private void onLoadbx() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String refreshTime = sDateFormat.format(curDate);

		listviewbk.stopRefresh();
		listviewbk.stopLoadMore();
		listviewbk.setRefreshTime(refreshTime);
	}
	@Override
	public void onRefresh() {
		page = 1;// 重要：重新刷新页码归1
		list.clear();//刷新时清空已有数据
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Without a connection, no request is sent; ifinternetCenect has already shown its own
		// toast.
		if (ifinternetCenect()) {
			SendPost();
		}
	}

	@Override
	public void onLoadMore() {
		// The new number is set before SendPost so getParams, which runs when the request is sent,
		// reads it.
		page = page + 1;
		if (ifinternetCenect()) {
			SendPost();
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
		mQueue.cancelAll(this);// 取消以本页面为标记的请求
	}

	/**
	 * 网络连接的判断
	 */
	private Boolean ifinternetCenect() {
		// Reports false and shows a toast when there is no active network or it is unavailable, so
		// callers need no message of their own.
		Boolean netstate = false;
		// 获得网络连接服务
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// 判断网络状态
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			netstate = true;
			// 可以网络连接
		} else {
			toast.toastShow("网络在开小差,请检查后重试");
		}
		return netstate;
	}
}
