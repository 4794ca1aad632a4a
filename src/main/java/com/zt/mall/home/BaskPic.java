/*
 * Shows a paged list of shared-picture posts fetched from a server, with three sort tabs,
 * pull-to-refresh and load-more. onCreateView wires the views through init, reads the login state
 * and a first-visit flag from the "personal" preferences, then sends the first request. Sort
 * clicks, onRefresh and onLoadMore change sortType or page and call SendPost again. On success
 * SendPost appends the returned page to list, which the adapter shares. Every request is first
 * guarded by ifinternetCenect, which shows a toast and skips the request when offline.
 */
package com.zt.mall.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.calvonix.xiaobao.R;
import com.zt.mall.adapter.BaskPicListAdapter;
import com.zt.mall.baskpic.BaskPicInfor;
import com.zt.mall.baskpic.ReleasePic;
import com.zt.mall.db.MyDesrsDB;
import com.zt.mall.main.MyApplication;
import com.zt.mall.usercenter.DengLu;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.MyTextView;
import com.zt.mall.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 主界面晒图页面
 * @package com.zt.mall.home.BaskPic.java
 */
public class BaskPic extends Fragment implements View.OnClickListener,XListView.IXListViewListener {
	private View v;
	private Intent intent;
	private RequestQueue mQueue;
	private MyApplication myApplication;
	private StringRequest stringRequest;
	private ImageLoader mImageLoader = ImageLoader.getInstance();//加载图片
	private ToastShow toast;
	private LoadingDialog loadingDialog;//加载
	private SharedPreferences sp,bk_sp;
	private MyDesrsDB desrsDB;
	private String url,requestStr;
	private ImageView submit,iv_qx;
	private RelativeLayout rl_fbtime,rl_seenum,rl_collect,rl_ts;
	private MyTextView tv_fbtime,tv_seenum,tv_collect;
	private XListView listview;
	private BaskPicListAdapter adapter;
	/**
	 * Rows gathered across all loaded pages; the adapter is built on this same list, so clearing
	 * it and notifying empties the screen.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Rows from the most recent response only; comparing its size with list tells SendPost whether
	 * this was the first page.
	 */
	List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
	private Button bt_qdl;
	/**
	 * Parsed from the "state" preference; 1 is treated as logged in, and both the submit button
	 * and the tip button branch on it.
	 */
	private int loginstate;
	/**
	 * 0 until the user closes the tip panel; after that "1" is persisted and the panel stays
	 * hidden on later visits.
	 */
	private int baskpicfrist_state = 0;
	private String sortType = "1";//1-时间，2-观看数，3-喜欢数
	/**
	 * 1-based page sent to the server; reset to 1 whenever the list is cleared and incremented by
	 * onLoadMore.
	 */
	private int page = 1;//加载页数
	/**
	 * These stay empty unless loginstate is 1, so an anonymous query sends an empty userId.
	 */
	private String userId = "";
	private String userPwd = "";
	private String userType = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.baskpic, null);
		init();
		//输出提示框
		toast = new ToastShow(getActivity());
		
		mQueue = Volley.newRequestQueue(getActivity());
		myApplication = (MyApplication)getActivity().getApplication();
		bk_sp = getActivity().getSharedPreferences("personal", Context.MODE_PRIVATE);
		url = "http://api.shop.example/filial/queryList.do";
		
		//初始化imageLoader
		MyApplication.initImageLoader();
		//打开数据库
		desrsDB = new MyDesrsDB(getActivity().getBaseContext());
		desrsDB.open();
		
		//加载
		loadingDialog = new LoadingDialog(getActivity(), "加载中");
		//判断是否是第一次进入晒图
		if(bk_sp.getString("baskpicfrist_state", "").length() != 0)baskpicfrist_state = Integer.parseInt(bk_sp.getString("baskpicfrist_state", ""));
		//提示信息在被关闭之前一直显示
		if(baskpicfrist_state == 0)rl_ts.setVisibility(View.VISIBLE);
		else rl_ts.setVisibility(View.GONE);
		
		//获取用户状态
		sp = getActivity().getSharedPreferences("personal", Context.MODE_PRIVATE);
		loginstate = Integer.parseInt(sp.getString("state", ""));
		if(loginstate == 1){
			userId = sp.getString("userId", "");
			userPwd = sp.getString("userPwd", "");
			userType = sp.getString("userType", "");
		}

		// Cleared before the first request so that SendPost sees list and list1 of equal size and
		// creates the adapter.
		list.clear();
		listview.setDividerHeight(0);
		//滑动时暂停加载图片
		listview.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
		if(ifinternetCenect()){
			loadingDialog.show();
			SendPost();
		}
		listview.setVerticalScrollBarEnabled(false);//取消listview纵向滑动条
		//设置点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(getActivity(), BaskPicInfor.class);
				// The click position is one greater than the row's index in list, so subtracting
				// one maps the first data row to index 0; the row's "id" value is passed on as
				// filialId.
				intent.putExtra("filialId", list.get(arg2-1).get("id").toString());
				startActivity(intent);
			}
		});
		return v;
	}
	
	private void init() {
		submit = (ImageView) v.findViewById(R.id.baskpic_submit);//发表晒图
		rl_fbtime = (RelativeLayout) v.findViewById(R.id.baskpic_fbtime);//时间
		rl_seenum = (RelativeLayout) v.findViewById(R.id.baskpic_seenum);//已看
		rl_collect = (RelativeLayout) v.findViewById(R.id.baskpic_collect);//喜欢
		tv_fbtime = (MyTextView) v.findViewById(R.id.baskpic_fbtime_tv);//时间
		tv_seenum = (MyTextView) v.findViewById(R.id.baskpic_seenum_tv);//已观看
		tv_collect = (MyTextView) v.findViewById(R.id.baskpic_collect_tv);//喜欢
		listview = (XListView) v.findViewById(R.id.baskpic_listview);
		rl_ts = (RelativeLayout) v.findViewById(R.id.baskpic_rl_ts);//提示信息
		bt_qdl = (Button) v.findViewById(R.id.baskpic_rl_ts_bt);//强点点击登录
		iv_qx = (ImageView) v.findViewById(R.id.baskpic_rl_ts_gb);//强点右上角叉叉关闭
		
		submit.setOnClickListener(this);//发表晒图
		rl_fbtime.setOnClickListener(this);//时间
		rl_seenum.setOnClickListener(this);//已看
		rl_collect.setOnClickListener(this);//喜欢
		bt_qdl.setOnClickListener(this);//强点登录
		iv_qx.setOnClickListener(this);//关闭
		// Enables the load-more footer and routes pull-refresh and load-more callbacks to this
		// fragment's onRefresh and onLoadMore.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.baskpic_submit://发表晒图
			//判断是否已登录
			if(loginstate == 1){
				//跳转到发表晒图
				intent = new Intent(getActivity(), ReleasePic.class);
				startActivity(intent);
			}else{
				//跳转到登录页面
				intent = new Intent(getActivity(), DengLu.class);
				// The bz extra differs by entry point: "0002" here, "baskpic" from the tip button
				// below.
				intent.putExtra("bz", "0002");
				startActivity(intent);
			}
			break;
		case R.id.baskpic_fbtime://时间
			// Each sort tab sets its code, colours its own label red and the other two zise66,
			// then restarts from page 1 with an emptied list so the reply rebuilds the adapter;
			// tapping the likes tab, for example, sends sortType "3" and page "1".
			sortType = "1";
			tv_fbtime.setTextColor(getResources().getColor(R.color.red));
			tv_seenum.setTextColor(getResources().getColor(R.color.zise66));
			tv_collect.setTextColor(getResources().getColor(R.color.zise66));
			page = 1;
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if(ifinternetCenect()){
				loadingDialog.show();
				SendPost();
			}
			break;
		case R.id.baskpic_seenum://已看
			sortType = "2";
			tv_fbtime.setTextColor(getResources().getColor(R.color.zise66));
			tv_seenum.setTextColor(getResources().getColor(R.color.red));
			tv_collect.setTextColor(getResources().getColor(R.color.zise66));
			page = 1;
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if(ifinternetCenect()){
				loadingDialog.show();
				SendPost();
			}
			break;
		case R.id.baskpic_collect://喜欢
			sortType = "3";
			tv_fbtime.setTextColor(getResources().getColor(R.color.zise66));
			tv_seenum.setTextColor(getResources().getColor(R.color.zise66));
			tv_collect.setTextColor(getResources().getColor(R.color.red));
			page = 1;
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if(ifinternetCenect()){
				loadingDialog.show();
				SendPost();
			}
			break;
		case R.id.baskpic_rl_ts_bt:
			//判断是否登录,判断顾客是否要跳到登录界面。
			if(loginstate == 0){
				intent = new Intent(getActivity(), DengLu.class);
				intent.putExtra("bz", "baskpic");
				startActivity(intent);
			}else if(loginstate == 1){
				//跳转到发表晒图
				intent = new Intent(getActivity(), ReleasePic.class);
				startActivity(intent);
			}
			break;
		case R.id.baskpic_rl_ts_gb://关闭
			rl_ts.setVisibility(View.GONE);
			// Persisting "1" makes onCreateView hide the tip on every later visit.
			SharedPreferences.Editor editor= bk_sp.edit();
			editor.putString("baskpicfrist_state", "1");
			editor.commit();
			break;
		}
	}
	
	//请求晒图列表
	private void SendPost() {
		stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							list1.clear();
							//解析
							Map map = GjsonUtil.toMap(response);
							String result = map.get("result").toString();
							//请求成功
							if("success".equals(result)){
								String dataStr = map.get("data").toString();
								String filialList = GjsonUtil.toMap(dataStr).get("filialList").toString();
								
								// An empty filialList is replaced with an empty JSON array, so
								// getInfoList receives an empty array.
								if (filialList == null || "".equals(filialList)) {
									filialList = "[]";
								}
								list1 = GjsonUtil.getInfoList(filialList);
								list.addAll(list1);
								//填写数据
								if(list.size() == list1.size()){
									adapter = new BaskPicListAdapter(getActivity(), list, "home_baskpic", mImageLoader);
									listview.setAdapter(adapter);
									onLoad();
								}else{
									adapter.notifyDataSetChanged();
									onLoad();
								}
								loadingDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley failure, including a timeout after the retry, closes the
						// dialog, stops the header and footer, and shows a toast.
						loadingDialog.dismiss();
						onLoad();
						toast.toastShow("获取数据失败");
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Starts from the application's parameter map and adds the list query fields; page
				// is sent as a decimal string.
				Map<String, String> map = myApplication.getMap();
				map.put("queryType", "1");//查询方式
				map.put("goodsId", "");//商品编号，查询指定商品的晒图列表
				map.put("userId", userId);//用户账号
				map.put("sortType", sortType);//排序方式：1-时间，2-观看数，3-喜欢数
				map.put("page", page+"");//页数
				return map;
			}
			@Override
			public RetryPolicy getRetryPolicy() {
				// Uses a 7000 ms initial timeout and one retry; Volley's backoff adds the timeout
				// times the multiplier, so with 1.0 the retry waits 14000 ms.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(
						7000, 1, 1.0f);
				return retryPolicy;
			}
			
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 刷新监听
	 */
	@Override
	public void onRefresh() {
		// Same reset as a sort change, but no loading dialog is shown, and the current sortType is
		// kept.
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		page = 1;
		if(ifinternetCenect()){
			SendPost();
		}
	}

	/**
	 * 加载监听
	 */
	@Override
	public void onLoadMore() {
		// The page advances before the request, so the reply appends the next page after the rows
		// already in list.
		page++;
		if(ifinternetCenect()){
			SendPost();
		}
	}
	
	/**
	 * Called after both success and failure so the pull header and the load-more footer stop
	 * spinning; the refresh label is set to the current time.
	 */
	private void onLoad() {
		SimpleDateFormat sDateFormat = new
                SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Date curDate     = new Date(System.currentTimeMillis());
		String  date     = sDateFormat.format(curDate);
		//停止刷新
		listview.stopRefresh();
		//停止加载
		listview.stopLoadMore();
		listview.setRefreshTime(date);
	}

	
	@Override
	public void onStop() {
		super.onStop();
		mQueue.cancelAll(this);
	}
	
	//检查网络
	private Boolean ifinternetCenect(){
		// Counts as connected only when an active network exists and reports itself available;
		// otherwise a toast is shown and callers skip the request.
		ConnectivityManager connectivityManager=(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info= connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		} else {
			toast.toastShow("网络在开小差,请检查后重试");
			return false;
		}
	}
	
	
}
