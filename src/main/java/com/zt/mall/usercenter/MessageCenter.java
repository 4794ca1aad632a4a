/*
 * Shows the message list from a local database and tops it up from the server. onCreate binds a
 * SimpleAdapter to the list and fills it from the database. When online, it then fetches page 1 of
 * the news feed, inserts the new items into the database and rebuilds the list from it. A "time"
 * value in the "message" preferences holds the newest stored timestamp, so only items newer than
 * it are inserted. Tapping a row opens MessageCenterInfor with that row's id; the clear button
 * empties the database and the list.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
import com.zt.mall.db.MessageDB;
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 消息中心
 */
public class MessageCenter extends Activity {
	private ImageView back;// 返回
	private TextView tv_clear;// 清空
	private TextView tv_tx;// 暂无消息
	private ListView listview;
	private SimpleAdapter adapter;
	/**
	 * The adapter's backing list. getDateFromDB refills it in place so the adapter keeps the same
	 * reference.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> list_news = new ArrayList<Map<String, Object>>();

	private MessageDB messageDB;
	private SharedPreferences sp;
	private Cursor cursor;
	private MyApplication myApplication;
	private String url;
	private StringRequest stringRequest;
	private RequestQueue mQueue;
	private ToastShow toast;
	private LoadingDialog fld;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messagecenter);
		init();
		toast = new ToastShow(MessageCenter.this);
		mQueue = Volley.newRequestQueue(this);
		myApplication = (MyApplication) getApplication();
		url = "http://api.shop.example/news/queryList.do";
		fld = new LoadingDialog(MessageCenter.this, "加载中");
		messageDB = new MessageDB(MessageCenter.this);
		// The database is opened here and closed in onDestroy; every database call in between
		// needs it open.
		messageDB.open();
		sp = getSharedPreferences("message", MODE_PRIVATE);

		adapter = new SimpleAdapter(MessageCenter.this, list,
				R.layout.messagecenter_item, new String[] { "content", "time" },
				new int[] { R.id.messagecenter_listview_item_content,
						R.id.messagecenter_listview_item_time });
		listview.setAdapter(adapter);
		// The list view shows tv_tx automatically whenever list is empty.
		listview.setEmptyView(tv_tx);
		// Local messages are shown before the network request, so the list is filled even when
		// offline.
		getDateFromDB();

		if (ifinternetCenect()) {
			fld.show();
			SendPost();
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				intent = new Intent(MessageCenter.this, MessageCenterInfor.class);
				// arg2 is the clicked row's position, which indexes list directly because the
				// adapter is built on it.
				intent.putExtra("id", list.get(arg2).get("id").toString());
				startActivity(intent);
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the database rows and the list are cleared. The "time" preference keeps its
				// value, so SendPost will not insert those messages again.
				messageDB.delete_all();
				list.clear();
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void init() {
		back = (ImageView) findViewById(R.id.messagecenter_back);
		tv_clear = (TextView) findViewById(R.id.messagecenter_clear);
		tv_tx = (TextView) findViewById(R.id.messagecenter_tx);
		listview = (ListView) findViewById(R.id.messagecenter_listview);
	}

	/** 获取消息 */
	private void SendPost() {
		stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Dismissed before parsing, so the dialog closes whatever the reply
						// contains.
						fld.dismiss();
						try {
							Map<String, Object> map = GjsonUtil.toMap(response);
							String result = map.get("result").toString();
							if ("success".equals(result)) {
								Map<String, Object> map1 = GjsonUtil.toMap(map.get("data").toString());
								list_news = GjsonUtil.getInfoList(map1.get("newsList").toString());
								// 只存比已存过的更新的消息,清空过的不再回来
								String last = sp.getString("time", "");
								String time = last;
								for (int i = 0; i < list_news.size(); i++) {
									Map<String, Object> news = list_news.get(i);
									String dateTime = news.get("dateTime").toString();
									// Timestamps are compared as strings, so they must sort
									// lexically in time order. For example, with stored "b" and
									// feed items "a", "c" and "d", "a" is skipped, "c" and "d" are
									// inserted, and "time" ends as "d". On the first run last is
									// "", so every non-empty dateTime counts as newer.
									if (dateTime.compareTo(last) <= 0) {
										continue;
									}
									if (dateTime.compareTo(time) > 0) {
										time = dateTime;
									}
									messageDB.insert(news.get("id").toString(),
											news.get("title").toString(),
											news.get("content").toString(),
											news.get("imgUrl").toString(),
											news.get("clickUrl").toString(),
											dateTime);
								}
								// Written even when nothing new arrived, in which case it rewrites
								// the old value.
								sp.edit().putString("time", time).commit();
								getDateFromDB();
							} else {
								toast.toastShow(map.get("message").toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						fld.dismiss();
						toast.toastShow("获取数据失败,请稍后重试");
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = myApplication.getMap();
				// Only the first page of the feed is requested.
				map.put("page", "1");
				return map;
			};

			@Override
			public RetryPolicy getRetryPolicy() {
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, 1, 1.0f);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
	}

	/** 从消息数据库读取,时间倒序 */
	private void getDateFromDB() {
		list.clear();
		// Columns are read by index (0 for id, 2 for content, 5 for time), so a change in the
		// column order that MessageDB.getAll returns breaks this mapping.
		cursor = messageDB.getAll();
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", cursor.getString(0));
			map.put("content", cursor.getString(2));
			String time = cursor.getString(5);
			// Drops the last two characters of the stored timestamp, so every stored time needs at
			// least two characters.
			map.put("time", time.substring(0, time.length() - 2));
			list.add(map);
		}
		cursor.close();
		// Called after the rebuild so the ListView redraws from the refilled list, both on start
		// and after each fetch.
		adapter.notifyDataSetChanged();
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
	}

	@Override
	protected void onStop() {
		super.onStop();
		mQueue.cancelAll(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		messageDB.close();
	}

	/**
	 * Returns true when an active network is available. Otherwise it shows a toast and returns
	 * false, so no request is sent.
	 */
	private Boolean ifinternetCenect() {// 判断是否有网
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		} else {
			toast.toastShow("网络在开小差,请检查后重试");
			return false;
		}
	}
}
