/*
 * Lets a signed-in user pick one of their stored relatives so the goods list can be opened for
 * that person. onCreate reads the saved credentials and the launch extras, then posts one query
 * when a network is up. The response replaces the shared list field and binds it to the ListView,
 * and the item-click listener reads that same list. The "bz" extra records which screen opened
 * this one and decides what the back button does, while themeCode is passed on to every screen
 * started from here.
 */
package com.zt.mall.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.zt.mall.adapter.Select_FamilyAdapter;
import com.zt.mall.db.MyDesrsDB;
import com.zt.mall.db.VersionDB;
import com.zt.mall.main.Home;
import com.zt.mall.main.MyApplication;
import com.zt.mall.sort.Goodslist;
import com.zt.mall.usercenter.AddDesrs;
import com.zt.mall.usercenter.DengLu;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

//选择一个myfamily
public class Select_Family extends Activity {
	private ImageView back, add;
	private ListView listview;
	/**
	 * Holds the launch intent at first, then is overwritten by each outgoing intent, so bz and
	 * themeCode must be read from it before any click handler runs.
	 */
	private Intent intent;
	private String themeCode;
	/**
	 * Shared between the network callback, which replaces it, and the click listener, which
	 * indexes it by row position, so rows and map entries must stay in the same order.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private String url;
	private StringRequest stringRequest;
	private RequestQueue mQueue;
	private MyApplication myApplication;
	/**
	 * Origin marker from the caller: only "theme" and "denglu" give the back button an action.
	 */
	private String bz;
	private SharedPreferences sp;
	/**
	 * Empty defaults are what the query sends when the "personal" preferences hold no signed-in
	 * user.
	 */
	private String userId = "";
	private String userPwd = "";
	private String userType = "";
	private Cursor cursor;
	private ToastShow toast;
	private VersionDB versionDB;
	private Select_FamilyAdapter adapter;
	private MyDesrsDB desrsDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myfamily);
		init();
		// The toast helper must exist before ifinternetCenect runs, because that method shows a
		// toast when there is no connection.
		toast = new ToastShow(Select_Family.this);
		// 初始化sp
		sp = this.getSharedPreferences("personal", Activity.MODE_PRIVATE);
		// 获得userId
		userId = sp.getString("userId", "");
		// 获得userPwd
		userPwd = sp.getString("userPwd", "");
		// 获得userType
		userType = sp.getString("userType", "");
		versionDB = new VersionDB(getBaseContext());
		versionDB.open();
		myApplication = (MyApplication) getApplication();
		mQueue = Volley.newRequestQueue(this);
		// Relatives query endpoint used by getFromService; the credentials fields must already be
		// filled from preferences before the request is queued.
		url = "http://api.shop.example/userRelative/query.do";
		intent = getIntent();
		themeCode = intent.getStringExtra("themeCode");
		bz = intent.getStringExtra("bz");
		// With no active network nothing is requested, and the list stays empty until the screen
		// is opened again.
		if (ifinternetCenect()) {
			getFromService();
		}
		desrsDB = new MyDesrsDB(getBaseContext());
		desrsDB.open();
		// Each row opens Goodslist filtered by that relative's id and type code, with empty goods
		// type and keyword, so the server map must contain "relativeId" and "relativeTypeCode".
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(Select_Family.this, Goodslist.class);
				intent.putExtra("goodsType", "");
				intent.putExtra("userRelativeId", list.get(position).get(
						"relativeId").toString());
				intent.putExtra("relativeType", list.get(position).get(
						"relativeTypeCode").toString());
				intent.putExtra("keyWord", "");
				intent.putExtra("themeCode", themeCode);
				startActivity(intent);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opened from a theme, back just closes this screen; opened after login, it starts
				// Home with "0003" instead; any other bz value makes the button do nothing.
				if ("theme".equals(bz)) {
					finish();
				} else if ("denglu".equals(bz)) {
					intent = new Intent(Select_Family.this, Home.class);
					intent.putExtra("bz", "0003");
					startActivity(intent);
				}
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells AddDesrs it was opened from here and forwards themeCode so the chain can
				// continue after a relative is added.
				intent = new Intent(Select_Family.this, AddDesrs.class);
				intent.putExtra("bz", "selectfamily");
				intent.putExtra("themeCode", themeCode);
				startActivity(intent);
			}
		});
	}

	private void init() {
		back = (ImageView) findViewById(R.id.myfamily_back);
		add = (ImageView) findViewById(R.id.myfamily_add);
		listview = (ListView) findViewById(R.id.myfamily_listview);
	}

	// 从数据库获取数据
	private void getDateFromDB() {
		// Rebuilds the list from the local relatives table, replacing whatever the network load
		// put there.
		list.clear();
		cursor = desrsDB.getAll();
		Calendar calendar = Calendar.getInstance();
		// 获得年份
		int year = calendar.get(Calendar.YEAR);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", cursor.getString(0));
				map.put("chengwei", cursor.getString(1));
				map.put("name", cursor.getString(2));
				// The birthday is split on "-" and only the first part is parsed as the year, so
				// age is the current year minus the birth year, ignoring month and day; a birth
				// year ten below the current one gives age "10".
				String[] birth = (cursor.getString(3).split("-"));
				int age = year - (Integer.parseInt(birth[0]));
				map.put("age", age + "");
				// Address is column 6, a space, then column 5 of the row.
				map.put("address", cursor.getString(6) + " "
						+ cursor.getString(5));
				list.add(map);
				cursor.moveToNext();
			}
		}
	}

	// 网络加载数据
	private void getFromService() {
		// POST whose body comes from getParams and whose timeout comes from getRetryPolicy; both
		// are called by the queue when the request runs.
		stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 从json取值
						try {
							Map<String, Object> result_backmap = GjsonUtil
									.toMap(response);
							String result = result_backmap.get("result")
									.toString();
							// Any result other than "success" is handled as an error message from
							// the server.
							if ("success".equals(result)) {
								String data = result_backmap.get("data")
										.toString();
								// The parsed data replaces the shared list, so later clicks index
								// the new rows.
								list = GjsonUtil.json2List(data);
								// Each field is taken only when present and non-empty, otherwise
								// it stays ""; the address falls back to province + city + area
								// when "address" is missing.
								for (int i = 0; i < list.size(); i++) {
									// 关联ID
									String relativeId = list.get(i)
											.get("relativeId").toString();
									// 关联类型
									String relativeType = "";
									if (list.get(i).get("relativeTypeName") != null
											&& !"".equals(list.get(i).get(
													"relativeTypeName"))) {
										relativeType = list.get(i).get(
												"relativeTypeName").toString();
									}
									// 名字
									String relativeName = "";
									if (list.get(i).get("relativeName") != null
											&& !"".equals(list.get(i).get(
													"relativeName"))) {
										relativeName = list.get(i).get(
												"relativeName").toString();
									}
									// 生日
									String relativeBirthday = "";
									if (list.get(i).get("relativeBirthday") != null
											&& !"".equals(list.get(i).get(
													"relativeBirthday"))) {
										relativeBirthday = list.get(i).get(
												"relativeBirthday").toString();
									}
									// 联系电话
									String relativeMobile = "";
									if (list.get(i).get("relativeMobile") != null
											&& !"".equals(list.get(i).get(
													"relativeMobile"))) {
										relativeMobile = list.get(i).get(
												"relativeMobile").toString();
									}
									// 省
									String province = "";
									if (list.get(i).get("province") != null
											&& !"".equals(list.get(i).get(
													"province"))) {
										province = list.get(i).get("province")
												.toString();
									}
									// 市
									String city = "";
									if (list.get(i).get("city") != null
											&& !"".equals(list.get(i)
													.get("city"))) {
										city = list.get(i).get("city")
												.toString();
									}
									// 县
									String area = "";
									if (list.get(i).get("area") != null
											&& !"".equals(list.get(i)
													.get("area"))) {
										area = list.get(i).get("area")
												.toString();
									}
									// 地址
									String address = province + city + area;
									if (list.get(i).get("address") != null
											&& !"".equals(list.get(i).get(
													"address"))) {
										address = list.get(i).get("address")
												.toString();
									}
									// The adapter is built on the new list; with an empty data
									// array the loop body never runs and no adapter is set.
									adapter = new Select_FamilyAdapter(
											Select_Family.this, list);
									listview.setAdapter(adapter);
								}
							} else {
								String message = result_backmap.get("message")
										.toString();
								// 用户名密码错误
								if (message.indexOf("用户名密码错误") != -1) {
									SharedPreferences.Editor ed = sp.edit();
									ed.clear();
									ed.putString("state", "0");
									ed.commit();
									toast.toastShow3();
									intent = new Intent(Select_Family.this,
											DengLu.class);
									intent.putExtra("bz", "exit");
									startActivity(intent);
								} else {
									// Any other failure shows the server's message text as is.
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
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Starts from the shared parameter map of the application and adds the user's
				// credentials; an empty userRelativeId asks for the query with no single relative
				// named.
				Map<String, String> map = myApplication.getMap();
				map.put("userType", userType);
				map.put("userId", userId);
				map.put("userPwd", userPwd);
				map.put("userRelativeId", "");
				return map;
			}

			// Seven-second timeout per attempt, with Volley's default retry count and backoff
			// multiplier.
			@Override
			public RetryPolicy getRetryPolicy() {
				// --默认超时时间为7秒
				RetryPolicy retryPolicy = new DefaultRetryPolicy(
						7 * 1000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes both databases opened in onCreate, so the query callback must not touch them
		// after this point.
		desrsDB.close();
		versionDB.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics agent can track how long this screen
		// is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		mQueue.cancelAll(this);
		MobclickAgent.onPause(this);
	}

	// 判断网络是否建立
	private Boolean ifinternetCenect() {
		// Returns true only when an active network exists and reports itself available; otherwise
		// it shows the connection warning and returns false.
		Boolean if_net = false;
		ConnectivityManager cwjManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			if_net = true;
		} else {
			if_net = false;
			toast.toastShow("网络在开小差,请检查后重试");
		}
		return if_net;
	}
}
