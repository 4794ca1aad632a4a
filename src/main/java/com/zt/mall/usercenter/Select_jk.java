/*
 * Lets the user tick foods to avoid from a list supplied by the server and returns the picks to
 * the calling screen. After binding the views it sets the title, checks connectivity, and only
 * then posts dataCode "avoid_food" to the base-data endpoint, turning data.baseData in the reply
 * into the grid's adapter. Grid taps flip a row's checkbox and record the state per position in
 * the adapter class's static selection map. Submit reads that map for every list index, joins the
 * selected names and ids with commas, and finishes with result code 50.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.calvonix.xiaobao.R;
import com.zt.mall.adapter.Select_stzkrAdapter;
import com.zt.mall.adapter.Select_stzkrAdapter.ViewHolder;
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 选择忌口
 */

public class Select_jk extends Activity {
	
	private TextView title,submit;//title
	private ImageView back;//返回
	private MyGridView mygridview;//列表
	private List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();//列表数据
	private Select_stzkrAdapter adapter;//适配器
	private ToastShow toast;//吐丝
	private RequestQueue mQueue;// volley请求队列
	private StringRequest stringRequest;// volley字符串请求
	private MyApplication myApplication;// 全局类
	private String url;// url
	private Intent intent;//intent
	private List<Map<String,String>> select_list=new ArrayList<Map<String,String>>();//选择到的结果
	private Map<String,String> select_map;//选择到的结果
	/**
	 * These gather "name," and "id," for each selected item during submit. Because they start at
	 * "", the last comma can be cut off, and an unchanged name_jk means nothing was picked.
	 */
	private String id_jk="",name_jk="";//初始值
	private String content="";//内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.select_stzk);
		init();//绑定视图
		// title is bound inside init, so init must run before this line.
		title.setText("忌口");
		// The toast is created ahead of ifinternetCenect because that method shows a toast when
		// offline.
		toast = new ToastShow(Select_jk.this);
		mQueue = Volley.newRequestQueue(Select_jk.this);
		myApplication = (MyApplication) getApplication();
		url = "http://api.shop.example/baseData/query.do";// 身体状况,忌口,爱好
		intent=getIntent();
		// If the caller supplied no "content" extra, this becomes null instead of "". It is only
		// passed on to the adapter.
		content=intent.getStringExtra("content");//获取内容
		if (ifinternetCenect()) {// 网络可用的情况
			GettDateInfor();// 获取数据
		}
		
		mygridview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// The row's ViewHolder comes from the view tag. The checkbox is toggled before
					// isChecked() is read, so the stored value is the state after this tap.
					ViewHolder holder = (ViewHolder) arg1.getTag();
					holder.cb.toggle();// 改变checkbox
					Select_stzkrAdapter.getIsSelected().put(position,
							holder.cb.isChecked());// 将这个checkbox的状态取出来,并将得到的状态给这个position绑定的数据
				}
			});
		
//返回
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
//确认
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				for (int i = 0; i < list.size(); i++) {
					// The static isSelected map is indexed by the same positions that onItemClick
					// stores through getIsSelected().
					if(Select_stzkrAdapter.isSelected.get(i)){//查看是否有被选中的
						select_map=new HashMap<String,String>();
						select_map.put("id_jk", list.get(i).get("id").toString());//选中的id
						select_map.put("name_jk", list.get(i).get("name").toString());//选中的名字
						select_list.add(select_map);//加入集合中
					}
				}
				
				// Example: ids 2 and 5 named X and Y build "X,Y," and "2,5,". The substring calls
				// below cut the final comma, leaving "X,Y" and "2,5".
				for (int j = 0; j < select_list.size(); j++) {
					name_jk += select_list.get(j).get("name_jk")+",";
					id_jk += select_list.get(j).get("id_jk")+",";
				}
				// Both strings grow together, so an empty name_jk means no selection. Empty extras
				// are still sent, and code 50 is set either way.
				if("".equals(name_jk)){//如果为空,返回空值
					Intent intent1 = new Intent();
					intent1.putExtra("name_jk", "");
					intent1.putExtra("id_jk", "");
					Select_jk.this.setResult(50,intent1);
					Select_jk.this.finish();
				}else{
					Intent intent1 = new Intent();
					intent1.putExtra("name_jk", name_jk.substring(0,name_jk.length()-1));
					intent1.putExtra("id_jk", id_jk.substring(0,id_jk.length()-1));
					Select_jk.this.setResult(50,intent1);
					Select_jk.this.finish();
				}
			}
		});
		
	}
	
	/**
	 * 初始化函数
	 */
	private void init(){
		back=(ImageView) findViewById(R.id.select_stzk_back);//返回
		title=(TextView) findViewById(R.id.select_stzk_title);//标题
		mygridview=(MyGridView) findViewById(R.id.select_stzk_gridview);//列表
		submit=(TextView) findViewById(R.id.select_stzk_submit);//确定
	}

	
	/**
	 * 获取所有的数据
	 */
	private void GettDateInfor() {
		stringRequest = new StringRequest(Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							Map<String, Object> map = GjsonUtil.toMap(response);// 解析json外层
							// If result is not "success", the grid and list stay as they are and
							// no message is shown. A JSONException is only printed.
							if ("success".equals(map.get("result").toString())) {// 请求成功
								String data = map.get("data").toString();// Map data里面的操作
								Map<String, Object> data_map = GjsonUtil.toMap(data);
								String baseData = data_map.get("baseData").toString();
								// list now refers to the parsed array, which is the same object
								// the adapter displays and submit later scans.
								list=GjsonUtil.json2List(baseData);
								adapter=new Select_stzkrAdapter(Select_jk.this, list,content);
								mygridview.setAdapter(adapter);//添加适配器
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						toast.toastShow("获取数据失败,请稍后重试");
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley turns this map into the POST form body. Only dataCode changes from screen
				// to screen, here "avoid_food".
				Map<String, String> pa = myApplication.getMap();// 获取到共同的参数
				pa.put("dataCode", "avoid_food");
				return pa;
			}

			public RetryPolicy getRetryPolicy() {// 超时重新访问
				// The first attempt gets 7000 ms and one retry is allowed. The retry's timeout
				// becomes 7000 + 7000 × 1.0 = 14000 ms.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(
						7000, 1, 1.0f);// 超时时间7s;重连接数为1次;超时重连接乘数为1
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);// 请求放入到请求队列
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking pairs this call with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mQueue.cancelAll(Select_jk.this);//页面暂停时,取消所有的请求
	}
	
	/**
	 * 网络判断
	 * @return
	 */
	private Boolean ifinternetCenect() {
		Boolean ifinternetconnect = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// No active network (null) and an unavailable one both return false after showing the
		// toast.
		if (info != null && info.isAvailable()) {
			ifinternetconnect = true;
		} else {
			ifinternetconnect = false;
			toast.toastShow("网络在开小差,请检查后重试");
		}
		return ifinternetconnect;
	}
	
	

}
