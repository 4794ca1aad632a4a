/*
 * Form for adding a relative or editing one stored locally; it posts the entry to the server and
 * mirrors the accepted record into MyDesrsDB. The starting intent's "bz" picks the mode:
 * "myfamilyitem" loads a row by id for editing, "home" preselects a title and looks up its typeId
 * in ChengWDB, and "home_tx" shows the skip link. Title, health, hobby and food-avoidance values
 * come back from picker screens through onActivityResult and are kept as display text plus
 * matching id fields, which SendPost sends. After a successful save it broadcasts a change,
 * returns result 1 and closes.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.zt.mall.db.ChengWDB;
import com.zt.mall.db.MyDesrsDB;
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;

/**
 * 添加/修改亲人
 */
public class AddDesrs extends Activity implements OnClickListener {
	private ImageView back;
	private TextView title, tiaoguo, tv_chengwei, tv_cstime, tv_stzk, tv_grah, tv_jk;
	private EditText et_name, et_phone, et_address;
	private RelativeLayout rl_chengwei, rl_cstime, rl_stzk, rl_grah, rl_jk;
	private Button submit;
	private SharedPreferences sp;
	private MyApplication myApplication;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private ToastShow toast;
	private LoadingDialog fld;
	private MyDesrsDB desrsDB;
	private Intent intent;
	/**
	 * id stays empty for a new relative and is set only in edit mode; SendPost checks whether it
	 * is empty to choose between insert and update.
	 */
	private String url, bz, id = "";
	private String userId = "", userPwd = "", userType = "";
	// 称谓id,所在省市区,身体状况id,个人爱好id,忌口id
	private String typeId = "", ssq = "", stzkid = "", grahid = "", jkid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.adddesrs);
		init();
		toast = new ToastShow(AddDesrs.this);
		fld = new LoadingDialog(AddDesrs.this, "加载中");
		sp = getSharedPreferences("personal", Context.MODE_PRIVATE);
		// These are read regardless of "state", and values missing from preferences become empty
		// strings.
		userId = sp.getString("userId", "");
		userPwd = sp.getString("userPwd", "");
		userType = sp.getString("userType", "");
		myApplication = (MyApplication) getApplication();
		mQueue = Volley.newRequestQueue(this);
		url = "http://api.shop.example/userRelative/update.do";
		desrsDB = new MyDesrsDB(getBaseContext());
		// The database stays open for the activity's lifetime and is closed in onDestroy, because
		// SendPost writes to it after the reply arrives.
		desrsDB.open();

		intent = getIntent();
		bz = intent.getStringExtra("bz");
		if ("myfamilyitem".equals(bz)) { // 修改亲人
			title.setText("编辑亲人");
			id = intent.getStringExtra("id");
			typeId = intent.getStringExtra("typeId");
			// Columns are read by position: 1 title, 2 name, 3 birthday, 4 phone, 5 address, 6
			// region, then text and id pairs at 7-8, 9-10 and 11-12 for health, hobbies and food
			// avoidance, so any change to the cursor's column order shifts every field.
			Cursor cursor = desrsDB.get(id);
			// If no row matches, the form stays blank, but id and typeId are still kept, so a
			// submit still takes the edit path.
			if (cursor.moveToFirst()) {
				tv_chengwei.setText(cursor.getString(1));
				et_name.setText(cursor.getString(2));
				tv_cstime.setText(cursor.getString(3));
				et_phone.setText(cursor.getString(4));
				et_address.setText(cursor.getString(5));
				ssq = cursor.getString(6);
				tv_stzk.setText(cursor.getString(7));
				stzkid = cursor.getString(8);
				tv_grah.setText(cursor.getString(9));
				grahid = cursor.getString(10);
				tv_jk.setText(cursor.getString(11));
				jkid = cursor.getString(12);
			}
			cursor.close();
		} else if ("home".equals(bz)) { // 首页选择的称谓
			String bz_relative = intent.getStringExtra("bz_relative");
			tv_chengwei.setText(bz_relative);
			ChengWDB cwDB = new ChengWDB(getBaseContext());
			cwDB.open();
			// Looks up the title's id by its text and takes column 0 of the first match; with no
			// match typeId stays empty, which blocks submission.
			Cursor cursor = cwDB.getBycw(bz_relative);
			if (cursor.moveToFirst()) {
				typeId = cursor.getString(0);
			}
			cursor.close();
			cwDB.close();
		} else if ("home_tx".equals(bz)) {
			tiaoguo.setVisibility(View.VISIBLE);
		}
	}

	private void init() {
		back = (ImageView) findViewById(R.id.adddesrs_back);
		title = (TextView) findViewById(R.id.adddesrs_title);
		tiaoguo = (TextView) findViewById(R.id.adddesrs_tiaoguo);
		rl_chengwei = (RelativeLayout) findViewById(R.id.adddesrs_rl_chengwei);
		tv_chengwei = (TextView) findViewById(R.id.adddesrs_chengwei);
		et_name = (EditText) findViewById(R.id.adddesrs_name);
		rl_cstime = (RelativeLayout) findViewById(R.id.adddesrs_rl_cstime);
		tv_cstime = (TextView) findViewById(R.id.adddesrs_cstime);
		et_phone = (EditText) findViewById(R.id.adddesrs_phone);
		et_address = (EditText) findViewById(R.id.adddesrs_address_infor);
		rl_stzk = (RelativeLayout) findViewById(R.id.adddesrs_rl_stzk);
		tv_stzk = (TextView) findViewById(R.id.adddesrs_stzk);
		rl_grah = (RelativeLayout) findViewById(R.id.adddesrs_rl_grah);
		tv_grah = (TextView) findViewById(R.id.adddesrs_grah);
		rl_jk = (RelativeLayout) findViewById(R.id.adddesrs_rl_jk);
		tv_jk = (TextView) findViewById(R.id.adddesrs_jk);
		submit = (Button) findViewById(R.id.adddesrs_submit);

		back.setOnClickListener(this);
		tiaoguo.setOnClickListener(this);
		rl_chengwei.setOnClickListener(this);
		rl_cstime.setOnClickListener(this);
		rl_stzk.setOnClickListener(this);
		rl_grah.setOnClickListener(this);
		rl_jk.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adddesrs_back:
		// Back and skip both close the form without setting a result.
		case R.id.adddesrs_tiaoguo: // 跳过
			finish();
			break;
		case R.id.adddesrs_rl_chengwei: // 称谓
			intent = new Intent(AddDesrs.this, Select_cw.class);
			intent.putExtra("bz", "adddesrs");
			// Every picker uses request code 100, and onActivityResult tells them apart by result
			// code instead.
			startActivityForResult(intent, 100);
			break;
		case R.id.adddesrs_rl_cstime: // 生日
			setTime();
			break;
		case R.id.adddesrs_rl_stzk: // 身体状况
			intent = new Intent(AddDesrs.this, Select_stzk.class);
			intent.putExtra("content", tv_stzk.getText().toString());
			startActivityForResult(intent, 100);
			break;
		case R.id.adddesrs_rl_grah: // 个人爱好
			intent = new Intent(AddDesrs.this, Select_grah.class);
			intent.putExtra("content", tv_grah.getText().toString());
			startActivityForResult(intent, 100);
			break;
		case R.id.adddesrs_rl_jk: // 忌口
			intent = new Intent(AddDesrs.this, Select_jk.class);
			intent.putExtra("content", tv_jk.getText().toString());
			startActivityForResult(intent, 100);
			break;
		case R.id.adddesrs_submit: // 提交
			// Checks run in order and stop at the first failure. typeId must be set as well as the
			// visible title, so a title passed in from "home" that has no ChengWDB match still
			// fails here.
			if ("".equals(typeId) || "".equals(tv_chengwei.getText().toString())) {
				toast.toastShow("请选择称谓");
			} else if ("".equals(et_name.getText().toString().trim())) {
				toast.toastShow("请输入姓名");
			} else if ("".equals(tv_cstime.getText().toString())) {
				toast.toastShow("请选择生日");
			} else if (ifinternetCenect()) {
				// The dialog is shown before the request and dismissed in both SendPost callbacks.
				fld.show();
				SendPost();
			}
			break;
		}
	}

	/**
	 * 跳出日历控件
	 */
	private void setTime() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		String time = tv_cstime.getText().toString();
		// An existing birthday must be year-month-day split by "-". DatePickerDialog months are
		// zero-based, so "1990-3-7" opens on year 1990, month index 2, day 7.
		if (time.length() > 0) {
			String[] times = time.split("-");
			year = Integer.parseInt(times[0]);
			month = Integer.parseInt(times[1]) - 1;
			day = Integer.parseInt(times[2]);
		}
		DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Written without zero padding: year 1990, monthOfYear 2 and day 7 give
				// "1990-3-7", which setTime parses back.
				tv_cstime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
			}
		}, year, month, day);
		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode, because all pickers share request code 100; any
		// other code, such as a cancelled picker's, leaves the fields unchanged.
		switch (resultCode) {
		case 20: // 称谓
			tv_chengwei.setText(data.getStringExtra("chengwei"));
			typeId = data.getStringExtra("typeId");
			break;
		case 30: // 身体状况
			tv_stzk.setText(data.getStringExtra("name_stzk"));
			stzkid = data.getStringExtra("id_stzk");
			break;
		case 40: // 个人爱好
			tv_grah.setText(data.getStringExtra("name_grah"));
			grahid = data.getStringExtra("id_grah");
			break;
		case 50: // 忌口
			tv_jk.setText(data.getStringExtra("name_jk"));
			jkid = data.getStringExtra("id_jk");
			break;
		default:
			break;
		}
	}

	/**
	 * 提交到服务器,成功后保存到本地数据库
	 */
	private void SendPost() {
		stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				fld.dismiss();
				try {
					Map<String, Object> map = GjsonUtil.toMap(response);
					if ("success".equals(map.get("result").toString())) {
						Map<String, Object> data = GjsonUtil.toMap(map.get("data").toString());
						String relativeId = data.get("relativeId").toString();
						// A new record is stored under the server's relativeId, while an edit
						// keeps the local id.
						if ("".equals(id)) {
							desrsDB.insert(relativeId, tv_chengwei.getText().toString(), et_name.getText().toString().trim(),
									tv_cstime.getText().toString(), et_phone.getText().toString(), et_address.getText().toString(), ssq,
									tv_stzk.getText().toString(), stzkid, tv_grah.getText().toString(), grahid,
									tv_jk.getText().toString(), jkid, typeId);
						} else {
							desrsDB.update(id, tv_chengwei.getText().toString(), et_name.getText().toString().trim(),
									tv_cstime.getText().toString(), et_phone.getText().toString(), et_address.getText().toString(), ssq,
									tv_stzk.getText().toString(), stzkid, tv_grah.getText().toString(), grahid,
									tv_jk.getText().toString(), jkid, typeId);
						}
						intent = new Intent();
						// Announces the change with this action string, then reports result 1 to
						// any caller waiting for a result.
						intent.setAction("AddDesrs.abel.action.broadcast");
						sendBroadcast(intent);
						setResult(1);
						finish();
					} else {
						String message = map.get("message").toString();
						// Same stale-login handling as GoodsInfor: preferences are wiped to state
						// "0" and DengLu opens with "exit", while this form stays underneath.
						if (message.indexOf("用户名密码错误") != -1) {
							SharedPreferences.Editor editor = sp.edit();
							editor.clear();
							editor.putString("state", "0");
							editor.commit();
							toast.toastShow3();
							intent = new Intent(AddDesrs.this, DengLu.class);
							intent.putExtra("bz", "exit");
							startActivity(intent);
						} else {
							toast.toastShow(message);
						}
					}
				} catch (JSONException e) {
					// JSON parse errors are only logged, and the form stays open with its entries.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				fld.dismiss();
				toast.toastShow("提交失败,请稍后重试");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Sends the ids rather than the display texts, so a picker the user never opened
				// sends an empty id.
				Map<String, String> map = myApplication.getMap();
				map.put("userType", userType);
				map.put("userId", userId);
				map.put("userPwd", userPwd);
				map.put("id", id);
				map.put("relativeTypeId", typeId);
				map.put("relativeName", et_name.getText().toString().trim());
				map.put("relativeBirthday", tv_cstime.getText().toString());
				map.put("relativeMobile", et_phone.getText().toString());
				map.put("address", et_address.getText().toString());
				map.put("physiclalStatusId", stzkid);
				map.put("hobbyId", grahid);
				map.put("avoidFoodId", jkid);
				return map;
			}

			@Override
			public RetryPolicy getRetryPolicy() {
				// Uses a 7000 ms timeout with one retry at the same timeout.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, 1, 1.0f);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		desrsDB.close();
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

	// 检查网络
	private Boolean ifinternetCenect() {
		// Used only as the last submit check, so validation toasts come first and a missing
		// network is reported only for a complete form.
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
