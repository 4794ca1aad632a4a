/*
 * Shows one exchange record for the signed-in user and lets them edit the recipient details while
 * the record is still pending. On create it reads saved credentials from the personal preferences
 * and reads the exchange and resource ids from the launching intent, then posts to the info
 * endpoint. The response fills the str_ fields, which setDate copies into the views. Picking a
 * form of address opens Select_cw, and its result fills the recipient fields from the local
 * MyDesrsDB table. Submitting validates the form, posts the edited fields to the update endpoint,
 * broadcasts a refresh and returns to MyExChange.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.zt.mall.db.MyDesrsDB;
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.utils.YanzUtils;
import com.zt.mall.view.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements OnClickListener itself only for the recipient field, which setDate wires up when the
 * record is pending; the other buttons use anonymous listeners.
 */
public class MyExChangeInfor extends Activity implements OnClickListener {
	private Intent intent;
	private EditText et_to, et_name, et_phone, et_address, et_beizhu;
	private ImageView bakc, submit;

	private String exchangeId;// 兑换id
	private String resId; // 资源id
	/**
	 * Set from the info response and replaced whenever a form of address is picked, then sent with
	 * the update.
	 */
	private String giveUserTypeId; // 赠送人类别id
	private MyTextView tv_state, tv_goodsname, tv_wlinfor, tv_wlgz;

	/**
	 * Holds the record as loaded; name, phone, address and note are overwritten from the edit
	 * fields on submit and then read by sendinfor.
	 */
	private String str_to, str_name, str_phone, str_address,
			str_state, str_beizhu, str_wlinfor, str_goodsname;; // 状态 兑奖对象
																// 物流信息

	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	/**
	 * Stay empty until onCreate reads them from the personal preferences; both requests send them.
	 */
	private String userId = "";
	private String userPwd = "";
	private String userType = "";

	private MyApplication myApplication;
	private SharedPreferences sp;

	private String url, update_url;
	private StringRequest stringRequest;
	private RequestQueue mQueue;
	private Map<String, Object> map = new HashMap<String, Object>();
	private ToastShow toast;
	private Cursor cursor;
	private MyDesrsDB desrsDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 一打开界面空间失去焦点
		setContentView(R.layout.myexchangeinfor);
		init();
		toast = new ToastShow(MyExChangeInfor.this);
		// One Volley queue per activity carries both the load and the update requests.
		mQueue = Volley.newRequestQueue(MyExChangeInfor.this);
		myApplication = (MyApplication) getApplication();

		sp = getSharedPreferences("personal", MODE_PRIVATE);
		userId = sp.getString("userId", "");
		userPwd = sp.getString("userPwd", "");
		userType = sp.getString("userType", "");
		url = "http://api.shop.example/exchange/exchangeInfo.do";
		update_url = "http://api.shop.example/exchange/exchangeUpdate.do";
		intent = getIntent();
		desrsDB = new MyDesrsDB(getBaseContext());
		// Opened here so that getDear can query it after a selection returns.
		desrsDB.open();
		exchangeId = intent.getStringExtra("exchangeId");
		resId = intent.getStringExtra("resId");

		// Loading is skipped when offline; ifinternetCenect has then already shown a toast, and
		// the form stays empty.
		if (ifinternetCenect()) {
			SendPost();
		}
		if ("20".equals(str_state)) {
			et_to.setKeyListener(null);
			et_name.setKeyListener(null);
			et_phone.setKeyListener(null);
			et_address.setKeyListener(null);
			et_beizhu.setKeyListener(null);
		}

		bakc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a record in state "10" may be edited. The checks run in order and stop at
				// the first failure, so an empty name is reported before a bad phone; the note may
				// be left empty.
				if ("10".equals(str_state)) {
					str_name = et_name.getText().toString();
					str_phone = et_phone.getText().toString();
					str_address = et_address.getText().toString();
					str_beizhu = et_beizhu.getText().toString();
					if ("".equals(str_name)) {
						toast.toastShow("请输入姓名");
					} else if ("".equals(str_phone)) {
						toast.toastShow("请输入电话号码");
					} else if (!YanzUtils.isMobile(str_phone)) {
						toast.toastShow("电话号码格式有误");
					} else if ("".equals(str_address)) {
						toast.toastShow("请输入地址");
					} else {
						sendinfor();
					}
				} else {
					toast.toastShow("已兑换，无法修改信息");
				}
			}
		});

		tv_wlgz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// Opens the tracking page in whatever app handles ACTION_VIEW for this address.
				Uri content_url = Uri.parse("http://m.kiees.cn");
				intent.setData(content_url);
				startActivity(intent);

			}
		});

	}

	/** 绑定组件 */
	private void init() {
		bakc = (ImageView) findViewById(R.id.myexchangeinfor_back);
		submit = (ImageView) findViewById(R.id.myexchangeinfor_submit);
		tv_state = (MyTextView) findViewById(R.id.myexchangeinfor_state);
		tv_goodsname = (MyTextView) findViewById(R.id.myexchangeinfor_goodsname);
		et_to = (EditText) findViewById(R.id.myexchangeinfor_to);
		et_name = (EditText) findViewById(R.id.myexchangeinfor_toname);
		et_phone = (EditText) findViewById(R.id.myexchangeinfor_phone);
		et_address = (EditText) findViewById(R.id.myexchangeinfor_address);
		et_beizhu = (EditText) findViewById(R.id.myexchangeinfor_beizhu);
		tv_wlinfor = (MyTextView) findViewById(R.id.myexchangeinfor_wlinfor);
		tv_wlgz = (MyTextView) findViewById(R.id.myexchangeinfor_genzong);

	}

	/** 获取数据 post方式 */
	private void SendPost() {

		// Fetches the record; Volley delivers the reply on the main thread, so the listener can
		// touch the views directly.
		stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							// The reply must carry a result key, and only "success" leads on; any
							// other value leaves the screen unchanged. A JSONException from
							// parsing is only printed.
							Map map = GjsonUtil.toMap(response);
							String str = map.get("result").toString();
							if ("success".equals(str)) {
								String str1 = map.get("data").toString();
								// The data value holds a list, and only its first entry is used.
								list = GjsonUtil.json2List(str1);
								Map map1 = list.get(0);

								// Each optional field falls back to an empty string when it is
								// absent or empty, so setDate can read them without null checks,
								// for example when calling length() on the title.
								if (map1.get("resStatus") != null
										&& !"".equals(map1.get("resStatus"))) {
									str_state = map1.get("resStatus").toString();
								} else {
									str_state = "";
								}
								if (map1.get("resTitle") != null
										&& !"".equals(map1.get("resTitle"))) {
									str_goodsname = map1.get("resTitle")
											.toString();
								} else {
									str_goodsname = "";
								}
								if (map1.get("giveUserTypeName") != null
										&& !"".equals(map1
												.get("giveUserTypeName"))) {
									str_to = map1.get("giveUserTypeName")
											.toString();
								} else {
									str_to = "";
								}
								if (map1.get("giveUserName") != null
										&& !"".equals(map1.get("giveUserName"))) {
									str_name = map1.get("giveUserName")
											.toString();
								} else {
									str_name = "";
								}
								if (map1.get("giveUserMobile") != null
										&& !"".equals(map1
												.get("giveUserMobile"))) {
									str_phone = map1.get("giveUserMobile")
											.toString();
								} else {
									str_phone = "";
								}
								if (map1.get("giveUserAdress") != null
										&& !"".equals(map1
												.get("giveUserAdress"))) {
									str_address = map1.get("giveUserAdress")
											.toString();
								} else {
									str_address = "";
								}
								if (map1.get("note") != null
										&& !"".equals(map1.get("note"))) {
									str_beizhu = map1.get("note").toString();
								} else {
									str_beizhu = "";
								}

								if (map1.get("logistics") != null
										&& !"".equals(map1.get("logistics"))) {
									str_wlinfor = map1.get("logistics")
											.toString();
								} else {
									str_wlinfor = "";
								}
								giveUserTypeId = map1.get("giveUserTypeId")
										.toString();
								setDate();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						toast.toastShow("获取数据失败,请稍后重试");
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				// Base parameters come from the application map, then the credentials and
				// exchangeId are added; put replaces any key that is already present.
				Map<String, String> map = myApplication.getMap();
				map.put("userType", userType);
				map.put("userId", userId);
				map.put("userPwd", userPwd);
				map.put("exchangeId", exchangeId);
				return map;
			};

			@Override
			public RetryPolicy getRetryPolicy() {
				// Sets a 7000 ms timeout with one retry. With a backoff multiplier of 1.0 the
				// retry waits 7000 + 7000 × 1.0 = 14000 ms, so a request can take about 21 seconds
				// before the error toast appears.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7 * 1000, 1,
						1.0f);
				return retryPolicy;
			}

		};
		mQueue.add(stringRequest);

	}

	/** 提交用户修改信息 */
	private void sendinfor() {

		stringRequest = new StringRequest(Method.POST, update_url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Map<String, Object> map = new HashMap<String, Object>();
						// The update reply is parsed with json2Map; a non-success result shows the
						// server's message text.
						map = GjsonUtil.json2Map(response);
						String str = map.get("result").toString();
						if ("success".equals(str)) {
							// Broadcasts the refresh action to any receiver registered for it,
							// then reopens the exchange list and closes this screen.
							Intent i = new Intent();
							i.setAction("MyexchangeInfor.abel.action.broadcast");
							sendBroadcast(i);
							toast.toastShow("修改成功");
							Intent intent = new Intent(MyExChangeInfor.this,
									MyExChange.class);
							startActivity(intent);
							finish();
						} else {
							toast.toastShow(map.get("message").toString());
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> map = myApplication.getMap();
				map.put("userType", userType);
				map.put("userId", userId);
				map.put("userPwd", userPwd);
				map.put("exchangeId", exchangeId);
				map.put("resId", resId);
				// Holds the type id from the last pick, or the one from the loaded record if no
				// pick was made.
				map.put("giveUserTypeId", giveUserTypeId);
				map.put("giveUserName", str_name);
				map.put("giveUserMobile", str_phone);
				map.put("giveUserAdress", str_address);
				map.put("note", str_beizhu);

				return map;
			};

		};
		mQueue.add(stringRequest);

	}

	/** 设置获取到的数据 */
	private void setDate() {
		// State "10" is shown as awaiting exchange; the address-form field stays unfocusable but
		// opens the picker on click. Any other state, including an empty one, is shown as done,
		// and every field is made unfocusable.
		if ("10".equals(str_state)) {
			tv_state.setText("等待兑换");
			et_to.setFocusable(false);
			et_to.setOnClickListener(MyExChangeInfor.this);

		} else {
			tv_state.setText("兑换成功");
			et_to.setFocusable(false);

			et_name.setFocusable(false);
			et_phone.setFocusable(false);
			et_address.setFocusable(false);
			et_beizhu.setFocusable(false);
		}
		// Titles longer than 25 characters are cut, so a 30-character title shows its first 25
		// characters followed by an ellipsis.
		if (str_goodsname.length() > 25) {
			tv_goodsname.setText(str_goodsname.substring(0, 25) + "…");
		} else {
			tv_goodsname.setText(str_goodsname);
		}
		et_to.setText(str_to);
		et_name.setText(str_name);
		et_phone.setText(str_phone);
		et_address.setText(str_address);
		et_beizhu.setText(str_beizhu);
		tv_wlinfor.setText(str_wlinfor);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Starts the picker with request code 100, but onActivityResult dispatches on the result
		// code instead.
		case R.id.myexchangeinfor_to:
			intent = new Intent(MyExChangeInfor.this, Select_cw.class);
			intent.putExtra("bz", "exchangeto");
			startActivityForResult(intent, 100);
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 20 is handled; any other code, such as a cancel, leaves the form as it
		// was. The picker returns the form of address and its type id.
		switch (resultCode) {
		case 20:
			str_to = data.getExtras().getString("chengwei");
			giveUserTypeId = data.getExtras().getString("typeId");
			et_to.setText(str_to);
			getDear(str_to);
			break;

		}

	}

	/** 获取收件人信息 */
	private void getDear(String chengwei) {

		// Looks up saved recipient rows by form of address. The first match fills the name from
		// column 2, the phone from column 4, and the address from column 6 followed by column 5.
		// With no match, the fields keep what they had.
		cursor = desrsDB.getBycw(chengwei);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			et_name.setText(cursor.getString(2));
			et_phone.setText(cursor.getString(4));
			et_address.setText(cursor.getString(6) + cursor.getString(5));
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the queued requests tagged with this activity when the screen stops.
		mQueue.cancelAll(this);
	}

	/**
	 * Returns true only when an active network exists and reports itself available; otherwise it
	 * shows the offline toast before returning false.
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
