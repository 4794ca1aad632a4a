/*
 * Shows a grid of exchangeable items fetched from a server by POST, sorted by publish time or by
 * gold amount. onCreate reads stored credentials, registers a receiver that closes the screen, and
 * makes the first fetch only when a network is available. Tapping a sort header clears the grid,
 * sets sortType and calls SendPost again; each successful response replaces the list and installs
 * a new adapter. Tapping a grid item opens ExChange_Infor with that item's id.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zt.mall.adapter.ExchangeGAdapter;
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ImageLoader;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExChange extends Activity implements OnClickListener{
	private ImageView back,siv_goldnum,xiv_goldnum;
	private TextView tv_fbtime,tv_goldnum;
	private RelativeLayout rl_fbtime,rl_goldnum;
	private MyGridView gridview;
	private ToastShow toast;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private String url;
	private SharedPreferences sp;
	/**
	 * Cycles on each gold-header tap: -1 becomes 0 and selects ascending ("3"); 0 becomes 1,
	 * selects descending ("2") and is reset to -1, so taps alternate 3, 2, 3.
	 */
	private int spint=-1;//用来判断点击金币兑换，升序降序
	private String userId = "";//接收存储中取到的值
	private String userPwd = "";//接收存储中取到的值
	private String userType = "";//接收存储中取到的值
	/**
	 * Backs the adapter and is replaced wholesale by each successful response, never appended to.
	 */
	private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	private ExchangeGAdapter adapter;
	private ImageLoader imageLoader;
	private MyApplication myApplication;
	private LoadingDialog loadingDialog;
	private String sortType="1";//排序类型，1：发布时间 2：金币降序 3：金币升序
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exchange);
		init();
		toast = new ToastShow(ExChange.this);
		mQueue=Volley.newRequestQueue(this);
		myApplication = (MyApplication) ExChange.this.getApplication();
		sp=getSharedPreferences("personal",Context.MODE_PRIVATE);
		// Missing preferences yield empty strings, which are still sent as request parameters.
		userId=sp.getString("userId", "");
		userPwd=sp.getString("userPwd", "");
		userType=sp.getString("userType", "");
		url="http://api.shop.example/exchange/resList.do";
		imageLoader = new ImageLoader(this);
		IntentFilter mFilter=new IntentFilter();
		mFilter.addAction("Exchange_To.abel.action.broadcast");
		MyBroadcastReciver mBroadcast=new MyBroadcastReciver();
		registerReceiver(mBroadcast, mFilter);//注册广播
		// Only this first load checks connectivity; the sort taps in onClick call SendPost
		// directly.
		if (ifinternetCenect()) {
			SendPost();
		}
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent=new Intent(ExChange.this,ExChange_Infor.class);
				// Position indexes the current list, so every entry needs an "id" key or toString
				// throws.
				intent.putExtra("id",list.get(position).get("id").toString());
				startActivity(intent);
			}
		});
	}
	private void init() {
		back=(ImageView) findViewById(R.id.exchange_back);
		rl_fbtime=(RelativeLayout) findViewById(R.id.exchange_rl_time);
		tv_fbtime=(TextView) findViewById(R.id.exchange_time);
		rl_goldnum=(RelativeLayout) findViewById(R.id.exchange_rl_goldnum);
		tv_goldnum=(TextView) findViewById(R.id.exchange_goldnum);
		siv_goldnum=(ImageView) findViewById(R.id.exchange_goldnum_siv);
		xiv_goldnum=(ImageView) findViewById(R.id.exchange_goldnum_xiv);
		gridview=(MyGridView) findViewById(R.id.exchange_gridview);
		back.setOnClickListener(this);
		rl_fbtime.setOnClickListener(this);
		rl_goldnum.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exchange_back:
			finish();
			break;
		case R.id.exchange_rl_time:
			// Clearing before the refetch empties the grid while loading; adapter is null until
			// the first successful response, hence the check.
			list.clear();
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
			// Choosing publish time leaves spint as it is, so the next gold tap continues the
			// existing alternation.
			sortType="1";
			tv_fbtime.setTextColor(getResources().getColor(R.color.red));
			tv_goldnum.setTextColor(getResources().getColor(R.color.zise66));
			siv_goldnum.setImageResource(R.drawable.shangsj);
			xiv_goldnum.setImageResource(R.drawable.xiasj);
			SendPost();
			break;
		case R.id.exchange_rl_goldnum:
			list.clear();
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
			tv_fbtime.setTextColor(getResources().getColor(R.color.zise66));
			tv_goldnum.setTextColor(getResources().getColor(R.color.red));
			// Example: from -1 the first tap gives 0 (ascending), the second gives 1, which takes
			// the else branch (descending) and resets to -1.
			spint++;
			if (spint==0) {
				sortType="3";
				siv_goldnum.setImageResource(R.drawable.hshangsj);
				xiv_goldnum.setImageResource(R.drawable.xiasj);
				SendPost();
			}else {
				sortType="2";
				siv_goldnum.setImageResource(R.drawable.shangsj);
				xiv_goldnum.setImageResource(R.drawable.hxiasj);
				spint=-1;
				SendPost();
			}
			break;
		default:
			break;
		}
	}
	private void SendPost(){
		// A new dialog is created per request; each response and error path below dismisses it.
		loadingDialog=new LoadingDialog(ExChange.this, "加载中");
		loadingDialog.show();
		stringRequest=new StringRequest(Request.Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// Expects {"result":..., "data":{"exchangeList":[...]}}; a missing key throws
					// a NullPointerException, which the catch turns into the generic failure
					// toast.
					Map<String,Object> mmap=GjsonUtil.toMap(response);
					String result=mmap.get("result").toString();
					if (("success").equals(result)) {
						String data=mmap.get("data").toString();
						Map<String,Object> map=GjsonUtil.toMap(data);
						String exchangeList=map.get("exchangeList").toString();
						list=GjsonUtil.getInfoList(exchangeList);
						// A fresh adapter is built because list now refers to a new object that
						// the old adapter does not hold.
						adapter=new ExchangeGAdapter(ExChange.this, list, imageLoader);
						gridview.setAdapter(adapter);
						loadingDialog.dismiss();
					}else {
						// Non-success responses show the server's "message" field; if it is absent
						// the catch branch shows the generic text instead.
						toast.toastShow(mmap.get("message").toString());
						loadingDialog.dismiss();
					}

				} catch (Exception e) {
					e.printStackTrace();
					toast.toastShow("获取数据失败,请稍后重试");
					loadingDialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				toast.toastShow("获取数据失败,请稍后重试");
				loadingDialog.dismiss();
			}
		})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Starts from the application-wide parameter map and adds the query fields; page
				// is always 1, so only the first page is ever requested.
				Map<String, String> map = myApplication.getMap();
				map.put("queryType", "1");
				map.put("userType", userType);
				map.put("userId", userId);
				map.put("userPwd", userPwd);
				map.put("sortType", sortType);
				map.put("page", "1");
				return map;
			}
			@Override
			public RetryPolicy getRetryPolicy() {
				// 7000 ms timeout, one retry, multiplier 1.0 so the retry keeps the same 7000 ms
				// timeout.
				RetryPolicy retryPolicy=new DefaultRetryPolicy(7000, 1, 1.0f);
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
		mQueue.cancelAll(this);
	}

	private Boolean ifinternetCenect() {
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which is treated as offline
		// along with an unavailable one.
		if (info != null && info.isAvailable()) {
			return true;
		} else {
			toast.toastShow("网络在开小差,请检查后重试");
			return false;
		}
	}
	/* 广播接收器，收到关闭广播后结束本页面 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes this screen whenever another component sends this action, as registered in
			// onCreate.
			if (intent.getAction().equals("Exchange_To.abel.action.broadcast")) {
				ExChange.this.finish();
			}
		}
	}
}
