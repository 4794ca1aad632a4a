/*
 * Lets the user pick one relative title from a list fetched by a Volley POST with
 * dataCode=relative, and returns it to the caller. The chosen row is tracked only by its index in
 * selected. The adapter's getView copies that row's id and name into typeId and str_chengwei when
 * it binds the row, and an item click just changes selected and rebinds. Submit returns both
 * values with result code 20. Unless bz is "exchangeto", it first checks MyDesrsDB for an existing
 * entry with that title.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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
import com.zt.mall.db.MyDesrsDB;
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class Select_cw extends Activity {
	private ImageView back;
	private TextView submit;
	private ListView listview;
	SortLeftLAdapter leftadapter;
	/**
	 * Index of the highlighted row; it starts at 0, so the first row is preselected as soon as the
	 * list is drawn.
	 */
	private int selected = 0;
	/**
	 * typeId and str_chengwei hold the selected row's id and name; they are written only in
	 * getView, so they stay null until the selected row has been bound.
	 */
	private String url, str_chengwei, typeId;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private LoadingDialog fld;
	private String bz = "";
	private Intent intent;
	private ToastShow toast;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private Cursor cursor;
	private MyDesrsDB desrsDB;
	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.select_cw);
		init();
		toast = new ToastShow(this);
		mQueue = Volley.newRequestQueue(this);
		myApplication = (MyApplication) getApplication();
		url = "http://api.shop.example/baseData/query.do";
		intent = this.getIntent();
		// "exchangeto" skips the duplicate check on submit; any other value, including none,
		// applies it.
		bz = intent.getStringExtra("bz");
		desrsDB = new MyDesrsDB(getBaseContext());
		desrsDB.open();

		if (ifinternetCenect()) {// 能够上网
			GettDateInfor();
		}

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("exchangeto".equals(bz)) {
					Intent intent = new Intent();
					intent.putExtra("chengwei", str_chengwei);
					intent.putExtra("typeId", typeId);
					// Result code 20 with extras chengwei and typeId carries the pick back to the
					// caller.
					setResult(20, intent);
					finish();
				} else {
					// A cursor with any row means a relative with this title is already stored, so
					// the screen stays open with a toast instead of returning.
					cursor = desrsDB.getBycw(str_chengwei);
					if (cursor.getCount() > 0) {
						toast.toastShow("你已添加过该亲人信息");
					} else {
						Intent intent = new Intent();
						intent.putExtra("chengwei", str_chengwei);
						intent.putExtra("typeId", typeId);
						setResult(20, intent);
						finish();
					}
				}
			}
		});

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				// Only the index changes here; notifying the adapter redraws the rows, and binding
				// the newly selected row updates typeId and str_chengwei.
				selected = postion;
				leftadapter.notifyDataSetChanged();
			}
		});
	}

	private void init() {
		back = (ImageView) findViewById(R.id.select_cw_back);
		submit = (TextView) findViewById(R.id.select_cw_submit);
		listview = (ListView) findViewById(R.id.select_cw_listview);
	}

	private void GettDateInfor() {
		// A new dialog is made on each call and dismissed on success, server error, parse error or
		// network failure.
		fld = new LoadingDialog(this, "加载中");
		fld.show();
		stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Map responsemap = GjsonUtil.toMap(response);
							String result = responsemap.get("result")
									.toString();
							if ("success".equals(result)) {
								String data = responsemap.get("data").toString();
								Map datamap = GjsonUtil.toMap(data);
								String baseData = datamap.get("baseData")
										.toString();
								// The whole list is replaced by the baseData array; getView
								// expects each row to have id and name.
								list = GjsonUtil.json2List(baseData);
								listview.setVerticalScrollBarEnabled(false);
								leftadapter = new SortLeftLAdapter();
								listview.setAdapter(leftadapter);
								fld.dismiss();
							} else {
								fld.dismiss();
								toast.toastShow(responsemap.get("message").toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							fld.dismiss();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						fld.dismiss();
						toast.toastShow("获取数据失败,请稍后重试");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = myApplication.getMap();
				// The only parameter added to the application's map is the one that selects the
				// relative data set.
				map.put("dataCode", "relative");
				return map;
			}

			@Override
			public RetryPolicy getRetryPolicy() {// 设置超时时间
				// 7-second timeout with one retry, which Volley raises to about 14 seconds through
				// the 1.0 multiplier.
				DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
						7 * 1000, 1, 1.0f);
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
		Boolean internetState;
		ConnectivityManager cwjManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			internetState = true;
		} else {
			toast.toastShow("网络在开小差,请检查后重试");
			internetState = false;
		}
		return internetState;
	}

	/**
	 * Binds list rows, and getView also records the selected row's values, so the selection result
	 * depends on rows being drawn.
	 */
	class SortLeftLAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewholder holder;
			Map<String, Object> map = list.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.select_cw_item, null);
				((ViewGroup) convertView)
						.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				holder = new viewholder();
				holder.iv = (ImageView) convertView
						.findViewById(R.id.select_cw_item_iv);
				holder.name = (TextView) convertView
						.findViewById(R.id.select_cw_item_name);
				convertView.setTag(holder);
			} else {
				holder = (viewholder) convertView.getTag();
			}

			// 选中项记录其称谓和类型编号
			if (position == selected) {
				// Example: with selected = 2, only row 2 shows its image and writes its id and
				// name, while rows 0, 1 and 3 hide the image.
				holder.iv.setVisibility(View.VISIBLE);
				typeId = map.get("id").toString();
				str_chengwei = map.get("name").toString();
			} else {
				holder.iv.setVisibility(View.GONE);
			}
			holder.name.setText(map.get("name").toString());
			return convertView;
		}

		/**
		 * Caches the row's image and name views in the convertView tag so recycled rows skip
		 * findViewById.
		 */
		class viewholder {
			ImageView iv;
			TextView name;
		}
	}
}
