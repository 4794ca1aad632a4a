/*
 * Shows the user's exchange records and gold balance, and closes itself when either of two
 * broadcast actions arrives. onCreate first shows the balance cached under "goldSum", registers
 * the receiver, and then sends two separate POSTs: SendPost loads the record list into a ListView,
 * and getStatistical replaces the balance with the server's value. Tapping a row opens
 * MyExChangeInfor with that record's "id" and "resId", and the other buttons open Help and
 * ExChange. onDestroy unregisters the receiver and stops the request queue.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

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
import com.zt.mall.adapter.MyExChangeListAdapter;
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ImageLoader;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 我的兑换界面
 */
public class MyExChange extends Activity {
	
	private ImageView back; 
	private MyTextView goldnum;
	private ImageView heple;
	private ListView listview;
	private MyExChangeListAdapter adapter;
	private ImageView duihuan;
	
	private ImageLoader imageLoader;
	private RequestQueue mQueue;
	/**
	 * SendPost and getStatistical both assign this field, and each adds its request to the queue
	 * right after creating it, so the field only refers to the latest request.
	 */
	private StringRequest stringRequest;
	private MyApplication myApplication;
	private SharedPreferences sp;
	private String userId="";
	private String userPwd="";
	private String userType="";
	private String url;
	private String Statistical_url;
	/**
	 * Replaced whole on each successful load; the row click handler indexes it by position, so it
	 * must match the adapter's rows.
	 */
	private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	
	private LoadingDialog loadingDialog;
	private ToastShow toast;
	private Intent intent;
	private MyBroadcastReciver myBroadcastReciver;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myexchange);
		init();
		toast=new ToastShow(this);
		mQueue=Volley.newRequestQueue(this);
		myApplication=(MyApplication)getApplication();
		sp=this.getSharedPreferences("personal",Context.MODE_PRIVATE);
		userId=sp.getString("userId", "");
		userPwd=sp.getString("userPwd", "");
		userType=sp.getString("userType", "");
		// Shows the cached balance immediately; getStatistical overwrites it if the server
		// responds with success.
		goldnum.setText(sp.getString("goldSum", ""));
		url="http://api.shop.example/exchange/exchangeInfo.do"; //兑换记录
		Statistical_url="http://api.shop.example/user/statistical.do";
		imageLoader=new ImageLoader(this);
		IntentFilter filter=new IntentFilter();
		filter.addAction("Exchange_To.abel.action.broadcast"); 
		filter.addAction("MyexchangeInfor.abel.action.broadcast"); 
		myBroadcastReciver=new MyBroadcastReciver();
		// Paired with the unregisterReceiver call in onDestroy; registering without that call
		// leaks the receiver past the activity.
		registerReceiver(myBroadcastReciver, filter);
		
		loadingDialog=new LoadingDialog(this,"加载中");
		if(ifinternetCenect()){
			loadingDialog.show();
			SendPost();
		}
		// Sent even without a network, unlike SendPost; its failures are ignored, so the cached
		// balance stays.
		getStatistical();
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		heple.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent=new Intent(MyExChange.this,Help.class);
				startActivity(intent);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				Intent intent=new Intent(MyExChange.this,MyExChangeInfor.class);
				// Each record must carry "id" and "resId" keys, because toString is called on
				// their values directly.
				intent.putExtra("exchangeId", list.get(position).get("id").toString());
				intent.putExtra("resId", list.get(position).get("resId").toString());
				startActivity(intent);
			}
		});
		duihuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyExChange.this,ExChange.class);
				startActivity(intent);   
			}
		});
	}
	private void init(){
		back=(ImageView)findViewById(R.id.myexchange_back);
		goldnum=(MyTextView)findViewById(R.id.myexchange_goldnum);
		heple=(ImageView)findViewById(R.id.myexchange_heple);
		listview=(ListView)findViewById(R.id.myexchange_listview);
		duihuan=(ImageView)findViewById(R.id.myexchange_duihuan);
	}
	
	private void SendPost() {
		stringRequest = new StringRequest(Method.POST,url,new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				try {
					// The response is parsed twice: json2Map supplies "result", while toMap
					// supplies "data" and "message".
					Map<String,Object> map = GjsonUtil.toMap(response);
		            Map<String,Object> map2 = GjsonUtil.json2Map(response);
					String result=map2.get("result").toString();
					if("success".equals(result)){ //成功
						String data=map.get("data").toString();
						// Each load replaces list and builds a new adapter, so the old adapter is
						// not updated.
						list=GjsonUtil.getInfoList(data);
						if(list.size()==0){
							toast.toastShow2();
						}else{
							adapter=new MyExChangeListAdapter(MyExChange.this, list, imageLoader);
							listview.setAdapter(adapter);
						}
						loadingDialog.dismiss();
					}else{ //失败
						loadingDialog.dismiss();
						String message=map.get("message").toString();
						// If the server reports a username/password error, preferences are
						// cleared, "state" is set to "0", and DengLu is opened with bz "exit".
						if(message.indexOf("用户名密码错误")!=-1){
					    	SharedPreferences.Editor editor=sp.edit();
					    	editor.clear();
					    	editor.putString("state", "0");
					    	editor.commit();
				    		toast.toastShow3();
				    		intent=new Intent(MyExChange.this,DengLu.class);
				    		intent.putExtra("bz", "exit");
				    		startActivity(intent);
					    }else{
					    	toast.toastShow(message);
					    }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	   },
	   new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
		        toast.toastShow("获取数据失败,请稍后重试");
			}
	    }){
			@Override
			protected Map<String,String> getParams() throws AuthFailureError {
				Map<String,String> map=myApplication.getMap();
				map.put("userType", userType);
				map.put("userId", userId);
				map.put("userPwd", userPwd);
				map.put("exchangeId", "");
				return map;
			}
			@Override  
		    public RetryPolicy getRetryPolicy() {  
		        // Uses a 7000 ms initial timeout with Volley's default retry count and backoff.
		        RetryPolicy retryPolicy = new DefaultRetryPolicy(7000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);  
		        return retryPolicy;  
		    }  
	   };
	   mQueue.add(stringRequest);
	}
	
	private void getStatistical(){
		stringRequest = new StringRequest(Method.POST,Statistical_url,new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				try {
					Map<String,Object> map = GjsonUtil.toMap(response);
					String result=map.get("result").toString();
					if("success".equals(result)){ //成功
						Map<String,String> map2=new HashMap<String,String>();
						String data=map.get("data").toString();
						// The "data" value is a nested JSON string and must contain "goldSum".
						Map<String,Object> statistical= GjsonUtil.json2Map(data);
						goldnum.setText(statistical.get("goldSum").toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	   },
	   new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
			}
	    }){
			// No getRetryPolicy override here, so this request keeps Volley's default policy.
			@Override
			protected Map<String,String> getParams() throws AuthFailureError {
				Map<String,String> map=myApplication.getMap();
				map.put("userType", userType);
				map.put("userId", userId);
				map.put("userPwd", userPwd);
				return map;
			}
	   };
	   mQueue.add(stringRequest);
	}
	
	
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// Both actions close the screen in the same way.
			if(action.equals("Exchange_To.abel.action.broadcast")){ //兑换
				MyExChange.this.finish();
			}else if(action.equals("MyexchangeInfor.abel.action.broadcast")){
				MyExChange.this.finish();
			}
		}
	}
	
	/**
	 * 返回上一个页面时的操作
	 */
	@Override
	public void onResume() {
		super.onResume();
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
	 * 销毁页面时注销广播并停止请求队列
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadcastReciver);
		// Stops the queue's dispatchers, so no further requests are processed after the activity
		// is destroyed.
		mQueue.stop();
	}
	
	/**
	 * 判断网络是否连接
	 */
	private Boolean ifinternetCenect() {
		 // Returns true only for an active, available network; otherwise it shows the toast
		 // itself.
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
