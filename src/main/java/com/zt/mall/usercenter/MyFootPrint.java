/*
 * Shows the user's browsing footprint as a paged, pull-to-refresh list of goods, and a tap opens
 * GoodsInfor. The page field drives paging: onRefresh clears list and resets page to 1, onLoadMore
 * increments page, and SendPost sends the current value and appends each response's goodsList to
 * list. A failed request steps page back so the same page can be requested again. A
 * wrong-credentials reply clears the "personal" preferences and opens DengLu, the same way
 * MyFamily does.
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
import com.zt.mall.adapter.MyFootPrintAdapter;
import com.zt.mall.main.MyApplication;
import com.zt.mall.sort.GoodsInfor;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ImageLoader;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MyFootPrint extends Activity implements XListView.IXListViewListener{
	private SharedPreferences sp;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private String url;
	private MyApplication myApplication;
	/**
	 * Gathers every page loaded so far and backs the adapter.
	 */
	private List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	/**
	 * Holds only the latest page until it is appended to list.
	 */
	private List<Map<String, Object>> list_more=new ArrayList<Map<String,Object>>();
	private ToastShow toast;//弹出框
	private  ImageLoader imageLoader;
   private LoadingDialog fld;//加载框
   private XListView listview;
   private MyFootPrintAdapter adapter;
   private ImageView back;
   private Intent intent;
   private String allNumber;
   private String userId="";
   private String userPwd="";
   private String userType="";
	 /**
	  * Page number sent with the next request, starting at 1.
	  */
	 private int page=1;//加载的页数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myfootprint);
       init();
       toast=new ToastShow(MyFootPrint.this);
       mQueue = Volley.newRequestQueue(this);
       myApplication=(MyApplication) getApplication();
       sp=getSharedPreferences("personal", Context.MODE_PRIVATE);
       userId=sp.getString("userId", "");
       userPwd=sp.getString("userPwd", "");
       userType=sp.getString("userType", "");
       url="http://api.shop.example/personalCenter/footprintList.do";
       imageLoader=new ImageLoader(MyFootPrint.this);
       listview.setVerticalScrollBarEnabled(false);
       fld=new LoadingDialog(MyFootPrint.this, "加载中");
       
       if(ifinternetCenect()){
    	 fld.show();
    	   SendPost();
       }
       
       listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

   		@Override
   		public void onItemClick(AdapterView<?> arg0, View arg1,
   				int arg2, long arg3) {
   				intent=new Intent(MyFootPrint.this, GoodsInfor.class);
   					// Click positions run one ahead of list indices, e.g. position 1 reads list
   					// index 0.
   					intent.putExtra("id", list.get(arg2-1).get("id").toString());
   				startActivity(intent);
   		}

   	});
       
       back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	});
	}

	private void init() {
	        back=(ImageView) findViewById(R.id.myfootprint_back);
	      	 listview=(XListView) findViewById(R.id.myfootprint_listview);
	      	 // Turns on the load-more footer and routes the list's refresh and load-more callbacks
	      	 // to this activity.
	      	 listview.setPullLoadEnable(true);
	         listview.setXListViewListener(MyFootPrint.this);
	}
	
    private void SendPost(){
    	   
     	    stringRequest=new StringRequest(Request.Method.POST, url,
 				new Response.Listener<String>() {
 					@Override
 					public void onResponse(String response) {
 						list_more.clear();
 						try {
 							Map<String, Object> map = GjsonUtil.toMap(response);
 							String mResult = map.get("result").toString();
 							if ("success".equals(mResult)) {
 								// 请求成功的处理
 			            		String data=map.get("data").toString();
 			            		// data is itself a JSON object that holds allNumber and the
 			            		// goodsList array.
 			            		Map<String, Object> map1 = GjsonUtil.toMap(data);
 			            		
 			            		allNumber=map1.get("allNumber").toString();
 			                    String  goodsList=map1.get("goodsList").toString();
 			                    list_more=GjsonUtil.json2List(goodsList);
 			            		
 			                    // Appended rather than replaced; only onRefresh removes earlier
 			                    // pages.
 			                    list.addAll(list_more);
 				            	// A first page, or any page loaded before an adapter exists,
 				            	// builds the adapter; later pages only notify it. An empty first
 				            	// page shows toastShow2 and leaves no adapter, so the next page
 				            	// goes through this branch as well.
 				            	if (page == 1 || adapter == null) {
 									if (list.size() == 0) {//没有数据时
 										toast.toastShow2();
 										
 									} else {
 										adapter=new MyFootPrintAdapter(MyFootPrint.this, list);
 										listview.setAdapter(adapter);
 									}
 								} else {// 加载更多
 									adapter.notifyDataSetChanged();
 								}
 								// Stops the pull animations whether or not any rows arrived.
 								onLoad();
 								
 								fld.dismiss();
 							}else{
 								fld.dismiss();
 								String message=map.get("message").toString();
 								 // Same wrong-credentials handling as MyFamily: preferences are
 								 // cleared down to state "0" and the login screen opens with bz
 								 // "exit".
 								 if(message.indexOf("用户名密码错误")!=-1){
						         		SharedPreferences.Editor editor = sp.edit();//储存基本信息
							            editor.clear();//先清空原有信息
					        		    editor.putString("state", "0");
						                editor.commit();
						                
						         		toast.toastShow3();
						         		intent=new Intent(MyFootPrint.this, DengLu.class);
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
 				}, new Response.ErrorListener() {
 		                 @Override
 		                 public void onErrorResponse(VolleyError error) {
 		                	 	fld.dismiss();
 		                	 	onLoad();
 		                	 	// Undoes the increment from onLoadMore, e.g. a failure on page 3
 		                	 	// leaves page at 2, so the next load-more asks for page 3 again;
 		                	 	// page 1 is never lowered.
 		                	 	if (page > 1) {
 		                	 		page -= 1;
 		                	 	}
 		                		toast.toastShow("获取数据失败,请稍后重试");
 		                	 
 		                 }
 		             }) {
 		           protected Map<String, String> getParams() throws AuthFailureError {
 		        	  Map<String, String> map=myApplication.getMap();
 		        	 map.put("userType", userType);
 	        	   map.put("userId", userId);
 	        	   map.put("userPwd", userPwd);
 		               // Sends the current page as a decimal string.
 		               map.put("page",page+"");//页数
 		               return map;
 		           }
 		           
 		           @Override
 		   		   public RetryPolicy getRetryPolicy() {
 		   		 // Uses a 7000 ms timeout with the default retry count, and the same timeout on
 		   		 // each retry.
 		   		 RetryPolicy retryPolicy = new DefaultRetryPolicy(7000,// 超时时间
 		   				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,// 默认最大尝试次数
 		   		1.0f);
 		   		return retryPolicy;
 		   	   }
 		        };
 		   		 mQueue.add(stringRequest);

     }

	 @Override
	    public void onRefresh() {
	        if(ifinternetCenect()){
	           // Clearing and notifying before the request empties the visible list at once; the
	           // page-1 response then builds a new adapter.
	           list.clear();
	           if (adapter != null) {
	        	   adapter.notifyDataSetChanged();
	           }
	           page=1;
	           SendPost();
	        }else{
	           // Without a network the pull animation is still stopped, so the list does not stay
	           // in its refreshing state.
	           onLoad();
	        }
	    }



	    @Override
	    public void onLoadMore() {
	        if(ifinternetCenect()){
	           // Incremented before sending; the error listener lowers it again if the request
	           // fails.
	           page+=1;
	           SendPost();	
	        }else{
	           onLoad();
	        }
	    }
	    
	    private void onLoad() {// 刷新后取消上下滑动事件
			// After both animations stop, the list's refresh-time text is set to the current time
			// in this pattern.
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String str = sDateFormat.format(curDate);
			listview.stopRefresh();
			listview.stopLoadMore();
			listview.setRefreshTime(str);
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
	     * Returns true only when an active network is reported available; otherwise it shows a
	     * toast and returns false.
	     */
	    private Boolean ifinternetCenect() {
	    	Boolean internetState = false;
	    	ConnectivityManager cwjManager = (ConnectivityManager) 
	    	getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo info = cwjManager.getActiveNetworkInfo();
	    	if (info != null && info.isAvailable()) {
	    		internetState = true;
	    	} else {
	    		toast.toastShow("网络在开小差,请检查后重试");
	    		internetState=false;
	    	}

	    	return internetState;
	    	}
}
