/*
 * Shows the signed-in user's list of relatives. When a network is available it fetches the list
 * from the server and mirrors it into a local table, so the list can later be redrawn without
 * another request. The userId, userPwd and userType saved in the "personal" preferences go with
 * the request; a wrong-credentials reply wipes those preferences and opens DengLu. After the first
 * load, the screen reads only the local table: both result code 1 from a child screen and the
 * AddDesrs broadcast rebuild the list through getDateFromDB. The shared list field backs the
 * adapter, and each of these paths replaces or refills it before a new adapter is set.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.umeng.analytics.MobclickAgent;
import com.calvonix.xiaobao.R;
import com.zt.mall.adapter.MyFamilyAdapter;
import com.zt.mall.db.MyDesrsDB;
import com.zt.mall.db.VersionDB;
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MyFamily extends Activity {
 private SharedPreferences sp;
 private TextView title;
 private RequestQueue mQueue;
 private StringRequest stringRequest;
 private String url;
 private ListView listview;
 private MyDesrsDB desrsDB;
 private Intent intent;
 private MyApplication myApplication;
 /**
  * Rows shown by the adapter; getFromService replaces the reference with the parsed server list,
  * while getDateFromDB clears and refills it, so each path builds a fresh adapter afterwards.
  */
 private List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
 private ToastShow toast;//弹出框
 private LoadingDialog fld;//加载框
 private VersionDB versionDB;//数据库操作类
  /**
   * Empty until onCreate reads them from preferences; getParams sends all three with the request.
   */
  private String userId="";
  private String userPwd="";
  private String userType="";
  private  String userRelativeUpTime;//更新时间
  private Cursor cursor;
  private MyFamilyAdapter adapter;
  private ImageView back,add;
  /**
   * Registered in onCreate and unregistered in onDestroy; rebuilds the list from the local table
   * when the AddDesrs action arrives.
   */
  private MyBroadcastReciver myBroadcastReciver;
  
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.myfamily);
       init();
       fld=new LoadingDialog(MyFamily.this, "加载中");
       toast=new ToastShow(MyFamily.this);
       sp=getSharedPreferences("personal", Context.MODE_PRIVATE);
       userId=sp.getString("userId", "");
       userPwd=sp.getString("userPwd", "");
       userType=sp.getString("userType", "");
       versionDB=new VersionDB(getBaseContext());
       versionDB.open();
       
       myApplication=(MyApplication) getApplication();
       mQueue = Volley.newRequestQueue(this);
       url="http://api.shop.example/userRelative/query.do";
       // Without an active network no request is made, and the list stays empty until a broadcast
       // or a result code 1 reloads it from the local table; ifinternetCenect shows its own toast.
       if(ifinternetCenect()){
      	 fld.show();
      	 getFromService();
       }
       
       // Opening desrsDB after queueing the request still works: Volley delivers the response on
       // the main thread, and it cannot run there until onCreate returns.
       desrsDB=new MyDesrsDB(getBaseContext());
       desrsDB.open();
       
       
       //注册广播通知
  	 IntentFilter filter = new IntentFilter();// 添加广播的action
  	 // Any broadcast with this action reloads the list from the local table rather than asking the
  	 // server again.
  	 filter.addAction("AddDesrs.abel.action.broadcast");
  	 myBroadcastReciver=new MyBroadcastReciver();
  	 registerReceiver(myBroadcastReciver, filter);
  	 
       listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			  		 // Opens AddDesrs in item mode with the tapped row's relativeId and
			  		 // relativeTypeId; both the server maps and getDateFromDB fill these keys.
			  		 intent=new Intent(MyFamily.this, AddDesrs.class);
		          	 intent.putExtra("bz", "myfamilyitem");
		          	 intent.putExtra("id", list.get(arg2).get("relativeId").toString());
		          	 intent.putExtra("typeId", list.get(arg2).get("relativeTypeId").toString());
		          	 startActivity(intent);
		}

	});
       
       back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	});
       
       add.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
		  	 // Started for result with request code 101, but onActivityResult ignores the request
		  	 // code and reacts only to result code 1.
		  	 intent=new Intent(MyFamily.this, AddDesrs.class);
          	 intent.putExtra("bz", "myfamily_add");
          	 startActivityForResult(intent, 101);
		}
	});
       
       }

   private void init() {
	back=(ImageView) findViewById(R.id.myfamily_back);
	add=(ImageView) findViewById(R.id.myfamily_add);
	title=(TextView) findViewById(R.id.myfamily_title);
	listview=(ListView) findViewById(R.id.myfamily_listview);
   }
   
   // 从数据库中取值//查看数据库中是否有值
 		private void getDateFromDB() {
 			// Cleared in place, so the adapter built on this same list loses its rows until the
 			// refill finishes.
 			list.clear();
 			cursor = desrsDB.getAll();
 			Calendar c = Calendar.getInstance();
 			int currentYear = c.get(Calendar.YEAR);// 获取年份
 			// Cursor columns are read by position: 0 id, 1 type name, 2 name, 3 birthday, 4
 			// mobile, 5 and 6 address parts, 13 type id.
 			if (cursor.getCount() > 0) {// 有值
 				cursor.moveToFirst();
 				for (int i = 0; i < cursor.getCount(); i++) {
 					Map<String, Object> map = new HashMap<String, Object>();
 					map.put("relativeId", cursor.getString(0));
 					map.put("relativeTypeName", cursor.getString(1));
 					map.put("relativeTypeId", cursor.getString(13));
 					map.put("relativeName", cursor.getString(2));
 					// Only the year of the birthday is kept, e.g. "1965-03-08" gives "1965"; an
 					// empty birthday splits into one empty part and stores "". A first part that
 					// is not a number makes parseInt throw.
 					String year[] = cursor.getString(3).split("-");
 					if (year[0].length() > 0) {
 						int yearitem = Integer.parseInt(year[0]);// 得到年份数
 						map.put("relativeBirthday", yearitem + "");
 					} else {
 						map.put("relativeBirthday", "");
 					}
 					// Column 6 comes first and is joined to column 5 by one space.
 					String address= cursor.getString(6)+" " +cursor.getString(5);
 					
 					map.put("address", address);
 					map.put("relativeMobile", cursor.getString(4));
 					list.add(map);
 					cursor.moveToNext();
 				}
 			}
 		}
 		
   private void getFromService(){
  	    stringRequest=new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Map<String, Object> map = GjsonUtil.toMap(response);
							// Only a result of "success" parses the data; any other value takes
							// the message branch below.
							String mResult = map.get("result").toString();
							if ("success".equals(mResult)) {
								// 请求成功的处理
			            		String data=map.get("data").toString();
			            		
			            		//转换
			            		list=GjsonUtil.json2List(data);
			            		// An empty list only dismisses the dialog and shows toastShow2;
			            		// the local table keeps whatever rows it held before.
			            		if (list.size() > 0) {
									adapter=new MyFamilyAdapter(MyFamily.this, list);
									listview.setAdapter(adapter);
									fld.dismiss();
									
									//先删除数据库中原有的
									desrsDB.delete_all();
									
									//添加到数据库中
					           		 for(int i=0;i<list.size();i++){
					           			// relativeId and relativeTypeId must be present; the
					           			// optional fields below fall back to "" when missing or
					           			// empty.
					           			String relativeId= list.get(i).get("relativeId").toString();
					           			String relativeTypeName="";//类型名称
					           			if(list.get(i).get("relativeTypeName")!=null&&!"".equals(list.get(i).get("relativeTypeName"))){
					           				 relativeTypeName=list.get(i).get("relativeTypeName").toString();
					           			}
					           			 String relativeName="";
					           			if(list.get(i).get("relativeName")!=null&&!"".equals(list.get(i).get("relativeName"))){
					           				 relativeName= list.get(i).get("relativeName").toString();//名称
					           			}
					           			String relativeBirthday="";//生日
					           			if(list.get(i).get("relativeBirthday")!=null&&!"".equals(list.get(i).get("relativeBirthday"))){
					           				relativeBirthday=list.get(i).get("relativeBirthday").toString();
					           			}
					           			String relativeMobile ="";//手机号
					           			if(list.get(i).get("relativeMobile")!=null&&!"".equals(list.get(i).get("relativeMobile"))){
					           				 relativeMobile= list.get(i).get("relativeMobile").toString();
					           			}
					          			
					           			String relativeTypeId= list.get(i).get("relativeTypeId").toString();//类型Id
					           
					           			String adrProvince="";//省份
					           			String adrCity="";//城市
					           			String adrArea="";//区域
					           			if(list.get(i).get("province")!=null&&!"".equals(list.get(i).get("province"))){
					           				adrProvince=list.get(i).get("province").toString();
					           			}
					           			if(list.get(i).get("city")!=null&&!"".equals(list.get(i).get("city"))){
					           				adrCity=list.get(i).get("city").toString();
					           			}
					           			if(list.get(i).get("area")!=null&&!"".equals(list.get(i).get("area"))){
					           				adrArea=list.get(i).get("area").toString();
					           			}
					           			// Province, city and area are joined with no separator,
					           			// e.g. "A", "B" and a missing area give "AB".
					           			String ssq=adrProvince+adrCity+adrArea;//所在省市区
					           			String address="";//地址信息
					           			if(list.get(i).get("address")!=null&&!"".equals(list.get(i).get("address"))){
					           				address=list.get(i).get("address").toString();
					           			}
					           			// Each description and its ID string default to ""
					           			// independently, so one can be stored without the other.
					           			String stzk="";//身体状况
					           			String stzkid="";//身体状况ID
					           			String grah="";//个人爱好
					           			String grahid="";//个人爱好ID
					           			String jk="";//忌口
					           			String jkid="";//忌口ID
					           			if(list.get(i).get("physiclals")!=null&&!"".equals(list.get(i).get("physiclals"))){
					           				stzk=list.get(i).get("physiclals").toString();
					           			}
					           			if(list.get(i).get("physiclalStatusId")!=null&&!"".equals(list.get(i).get("physiclalStatusId"))){
					           				stzkid=list.get(i).get("physiclalStatusId").toString();
					           			}
					           			if(list.get(i).get("hobbys")!=null&&!"".equals(list.get(i).get("hobbys"))){
					           				grah=list.get(i).get("hobbys").toString();
					           			}
					           			if(list.get(i).get("hobbyId")!=null&&!"".equals(list.get(i).get("hobbyId"))){
					           				grahid=list.get(i).get("hobbyId").toString();
					           			}
					           			if(list.get(i).get("avoids")!=null&&!"".equals(list.get(i).get("avoids"))){
					           				jk=list.get(i).get("avoids").toString();
					           			}
					           			if(list.get(i).get("avoidFoodId")!=null&&!"".equals(list.get(i).get("avoidFoodId"))){
					           				jkid=list.get(i).get("avoidFoodId").toString();
					           			}
					           			// The argument order decides which column each value lands
					           			// in, and getDateFromDB reads those columns back by index,
					           			// so the two must change together.
					           			desrsDB.insert(relativeId, relativeTypeName, relativeName, relativeBirthday, relativeMobile, address, ssq, stzk, stzkid, grah, grahid, jk, jkid, relativeTypeId);
					           		 }
									
								} else {
									fld.dismiss();
									toast.toastShow2();
								}
							}else{
								fld.dismiss();
								String message=map.get("message").toString();
								// A message containing the wrong-username-or-password text means
								// the stored credentials failed; any other message is only shown
								// as a toast.
								if(message.indexOf("用户名密码错误")!=-1){
									SharedPreferences.Editor editor = sp.edit();
								    // clear() runs before putString in the same editor, so after
								    // the commit only state "0" remains in these preferences.
								    editor.clear();
									editor.putString("state", "0");
									editor.commit();
									toast.toastShow3();
					         		// Opens the login screen with bz "exit" after the preferences
					         		// have been cleared.
					         		intent=new Intent(MyFamily.this, DengLu.class);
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
		                	 	// Network errors and timeouts leave the list and the local table
		                	 	// as they were.
		                	 	fld.dismiss();
		                		toast.toastShow("获取数据失败,请稍后重试");
		                	 
		                 }
		             }) {
		           protected Map<String, String> getParams() throws AuthFailureError {
		        	   // Starts from the application's shared parameter map and adds the
		        	   // credentials; userRelativeId is sent as an empty string.
		        	   Map<String, String> map=myApplication.getMap();
		        	   map.put("userType", userType);
		        	   map.put("userId", userId);
		        	   map.put("userPwd", userPwd);
		               map.put("userRelativeId", "");
		               return map;
		           }
		           
		           @Override
		   		   public RetryPolicy getRetryPolicy() {
		   		 // Uses a 7000 ms timeout with Volley's default retry count; a multiplier of 1.0
		   		 // keeps every retry at the same timeout instead of growing it.
		   		 RetryPolicy retryPolicy = new DefaultRetryPolicy(7000,// 超时时间
		   				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,// 默认最大尝试次数
		   		1.0f);
		   		return retryPolicy;
		   	}
	        };
	        mQueue.add(stringRequest);
  }
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   	// Switches on resultCode, not requestCode, so any child activity returning 1 triggers a reload
   	// from the local table.
   	switch (resultCode) {
		case 1:
				getDateFromDB();
	         	 adapter=new MyFamilyAdapter(MyFamily.this, list);
	         	 listview.setAdapter(adapter);
			break;

		default:
			break;
		}
   }
   
   @Override
   protected void onDestroy() {
   	super.onDestroy();
         //关闭数据库
       	desrsDB.close();
       	// Matches the registerReceiver call in onCreate, so no broadcast reaches this activity
       	// after it is destroyed.
       	unregisterReceiver(myBroadcastReciver);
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
    * Returns true only when an active network is reported available; otherwise it shows a toast
    * and returns false, so callers just skip their request.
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
   
   // 广播器
   private class MyBroadcastReciver extends BroadcastReceiver {
  		@Override
  		public void onReceive(Context context, Intent intent) {
  			String action=intent.getAction();
  			if(action.equals("AddDesrs.abel.action.broadcast")){
  				//接收广播后的处理机制,重新显示亲人列表
  				getDateFromDB();
  				adapter=new MyFamilyAdapter(MyFamily.this, list);
  				listview.setAdapter(adapter);
  			}
  		}
  }
}
