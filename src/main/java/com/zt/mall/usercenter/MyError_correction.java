/*
 * Shows the signed-in user's error-correction records as a paged list in a pull-to-refresh
 * XListView, loaded by POST requests to a server. onCreate reads the stored credentials and sends
 * the first request. onRefresh clears the list and sets page to 1, while onLoadMore raises page;
 * both then call SendPost, whose success handler appends that page's items to the shared list.
 * getParams reads page when Volley sends the request, so page must be changed before SendPost is
 * called. The error handler steps page back so a failed load-more can be repeated.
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
import com.umeng.analytics.MobclickAgent;
import com.calvonix.xiaobao.R;
import com.zt.mall.adapter.MyError_correctionAdapter;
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

/**
 * @describe:  我的纠错
 */
public class MyError_correction extends Activity implements XListView.IXListViewListener {
	
	private ImageView back;
	private XListView listview;
	private MyError_correctionAdapter adapter;
	
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	
	private MyApplication myApplication;
	private SharedPreferences sp;
	private String userId="";
	private String userPwd="";
	private String userType="";
	private String url;
	/**
	 * One-based page number sent as the "page" parameter: reset to 1 by onRefresh, raised by
	 * onLoadMore, and lowered by the error handler only while above 1.
	 */
	private int page=1;
	/**
	 * list_more holds only the latest page, while list accumulates every page and backs the
	 * adapter, so list is changed in place with clear and addAll and never reassigned.
	 */
	private List<Map<String,Object>> list_more=new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	
	private String allNumber;
	private ToastShow toast;
	private LoadingDialog loadingDialog;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myerror_correction);
		init();
		toast=new ToastShow(this);
		mQueue=Volley.newRequestQueue(this);
		myApplication=(MyApplication)getApplication();
		sp=this.getSharedPreferences("personal",Context.MODE_PRIVATE);
		userId=sp.getString("userId", "");
		userPwd=sp.getString("userPwd", "");
		userType=sp.getString("userType", "");
		url="http://api.shop.example/goods/errorList.do";
		listview.setVerticalScrollBarEnabled(false);
		listview.setDividerHeight(0);
		
		loadingDialog=new LoadingDialog(this, "加载中");
		// With no network, ifinternetCenect has already shown its own toast, and the dialog and
		// first request are skipped.
		if(ifinternetCenect()){
			loadingDialog.show();
			SendPost();
		}
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	private void init(){
		back=(ImageView)findViewById(R.id.myerror_correction_back);
		listview=(XListView)findViewById(R.id.myerror_correction_listview);
		// Enables pull-up loading and routes the list's refresh and load-more gestures to
		// onRefresh and onLoadMore.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
	}
	
	private void SendPost(){
		stringRequest = new StringRequest(Method.POST,url,new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				list_more.clear();
				try {
					Map<String,Object> map = GjsonUtil.toMap(response);
					// Any result other than "success" takes the failure branch, which expects a
					// "message" key instead.
					String result=map.get("result").toString();
					if("success".equals(result)){ //成功
						String data=map.get("data").toString();
						// The "data" value is itself a JSON string and is parsed a second time;
						// its "errorList" holds this page's records.
						Map<String,Object> mapResponse = GjsonUtil.toMap(data);
						allNumber=mapResponse.get("allNumber").toString();
						list_more=GjsonUtil.json2List(mapResponse.get("errorList").toString());
						list.addAll(list_more);
						// Only the first page builds the adapter. For example, page 1 with 5 items
						// creates the adapter over list, then page 2 with 5 more appends to that
						// same list, and notifyDataSetChanged shows 10 rows.
						if(page==1){
							if(list.size()==0){
								toast.toastShow2();
							}else{
								adapter=new MyError_correctionAdapter(MyError_correction.this,list);
								listview.setAdapter(adapter);
							}
						}else if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
						loadingDialog.dismiss();
						onLoad();
					}else{ //失败
						loadingDialog.dismiss();
						String message=map.get("message").toString();
						// A message containing this text means the stored credentials were
						// rejected: preferences are wiped, "state" is set to "0", and DengLu is
						// started with bz "exit".
						if(message.indexOf("用户名密码错误")!=-1){
					    	SharedPreferences.Editor editor=sp.edit();
					    	editor.clear();
					    	editor.putString("state", "0");
					    	editor.commit();
				    		toast.toastShow3();
				    		intent=new Intent(MyError_correction.this,DengLu.class);
				    		intent.putExtra("bz", "exit");
				    		startActivity(intent);
					    }else{
					    	toast.toastShow(message);
					    }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	   },
	   new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				onLoad(); //刷新加载完成
				// Undoes onLoadMore's increment so the same page is asked for again. For example,
				// if page 3 fails, page goes back to 2, and the next pull requests 3 again.
				if(page>1){
					page=page-1;
				}
				toast.toastShow("获取数据失败,请稍后重试");
			}
	    }){
			@Override
			protected Map<String,String> getParams() throws AuthFailureError {
				// Starts from the application's shared parameter map, then adds the credentials
				// and the current page as a string.
				Map<String,String> map=myApplication.getMap();
				map.put("userType", userType);
				map.put("userId", userId);
				map.put("userPwd", userPwd);
				map.put("page", page+"");
				return map;
			}
			@Override  
		    public RetryPolicy getRetryPolicy() {  
		        // Uses a 7000 ms initial timeout with Volley's default retry count and backoff
		        // multiplier.
		        RetryPolicy retryPolicy = new DefaultRetryPolicy(7000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);  
		        return retryPolicy;  
		    }  
	   };
	   mQueue.add(stringRequest);
	}
	
	@Override
	public void onRefresh() {
		if(ifinternetCenect()){
			// Clears the rows at once so old data disappears before page 1 arrives.
			list.clear();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			page=1;
		    SendPost();
		}else{
			// Even without a network, onLoad collapses the pull indicator that the gesture opened.
			onLoad();
		}
		
	}
	@Override
	public void onLoadMore() {
		if(ifinternetCenect()){
			page=page+1;
		    SendPost();
		}else{
			onLoad();
		}
	}
	private void onLoad() {
		// "hh" is a 12-hour field with no AM/PM marker, so 14:05 shows as 02:05.
		SimpleDateFormat  sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd hh:mm:ss");    
        Date curDate  =  new Date(System.currentTimeMillis()); //获取当前时间      
        String  str   =  sDateFormat.format(curDate);   
		// Both indicators are stopped because callers do not track whether a refresh or a
		// load-more started.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(str);
		
	}
	
	/**
	 * 返回上一个页面时的操作
	 */
	@Override
	public void onResume() {
		super.onResume();
	    // Pairs with MobclickAgent.onPause to bracket the analytics session for this screen.
	    MobclickAgent.onResume(this);
	}
	
	/**
	 * 结束当前页面时的操作
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Cancels the queued requests whose tag equals this activity.
		mQueue.cancelAll(this);
	}
	
	/**
	 * 判断网络是否连接
	 */
	private Boolean ifinternetCenect() {
		 // Returns true only when an active network reports itself available; otherwise it shows
		 // the toast itself, so callers just skip their work.
		 Boolean istrue=false;
		 ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);  
		 NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
		 if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			 istrue=true;
		 }else{
	       	 toast.toastShow("网络在开小差,请检查后重试");
		 }
		return istrue;
	}

}
