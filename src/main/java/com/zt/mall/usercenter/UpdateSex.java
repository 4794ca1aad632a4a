/*
 * Lets the user pick one of three sex options and posts the choice to the user-update endpoint.
 * onCreate loads credentials and the stored sex label from the personal preferences and marks the
 * matching row. Each row tap moves the check mark and sets both sex, the label, and str_int, the
 * code 1, 2 or 3 the server receives. Submit checks the network, then SendPost sends the code; on
 * a success result it saves the label, returns it with result code 5 and closes.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.MyTextView;

import java.util.Map;

/**
 * 修改性别
 */
public class UpdateSex extends Activity implements OnClickListener {
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private SharedPreferences sp;
	private MyApplication myApplication;
	private String userId = "", userPwd = "", userType = "";
	private ToastShow toast;
	/**
	 * sex holds the label shown and stored in preferences (男, 女 or 保密); str_int holds the matching
	 * code 1, 2 or 3 sent by getParams.
	 */
	private String url, sex, str_int;
	/**
	 * Check marks for the three rows; one is visible once a stored label matches or a row is
	 * tapped.
	 */
	private ImageView back, iv_nan, iv_nv, iv_baomi;
	private MyTextView submit;
	private RelativeLayout rl_nan, rl_nv, rl_baomi;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.updatesex);

		sp = getSharedPreferences("personal", Context.MODE_PRIVATE);
		userId = sp.getString("userId", "");
		userPwd = sp.getString("userPwd", "");
		userType = sp.getString("userType", "");
		mQueue = Volley.newRequestQueue(this);
		myApplication = ((MyApplication) getApplication());
		// 初始化控件
		init();
		toast = new ToastShow(UpdateSex.this);

		sex = sp.getString("sex", "");
		url = "http://api.shop.example/user/appUserUpdate.do";
		// The stored label picks the initial mark and code; a label matching none of the three
		// leaves the marks as laid out and str_int unset until a row is tapped.
		if ("男".equals(sex)) {
			iv_nan.setVisibility(View.VISIBLE);
			str_int = "1";
			iv_nv.setVisibility(View.GONE);
			iv_baomi.setVisibility(View.GONE);
		} else if ("女".equals(sex)) {
			iv_nv.setVisibility(View.VISIBLE);
			str_int = "2";
			iv_nan.setVisibility(View.GONE);
			iv_baomi.setVisibility(View.GONE);
		} else if ("保密".equals(sex)) {
			iv_baomi.setVisibility(View.VISIBLE);
			str_int = "3";
			iv_nv.setVisibility(View.GONE);
			iv_nan.setVisibility(View.GONE);
		}
	}

	/**
	    * 方法名：init()
	    * 功能：初始化控件并添加监听
		  */
	private void init() {
		back = (ImageView) findViewById(R.id.updatesex_back);
		submit = (MyTextView) findViewById(R.id.updatesex_submit);
		rl_nan = (RelativeLayout) findViewById(R.id.updatesex_rl_nan);
		iv_nan = (ImageView) findViewById(R.id.updatesex_nan);
		rl_nv = (RelativeLayout) findViewById(R.id.updatesex_rl_nv);
		iv_nv = (ImageView) findViewById(R.id.updatesex_nv);
		rl_baomi = (RelativeLayout) findViewById(R.id.updatesex_rl_baomi);
		iv_baomi = (ImageView) findViewById(R.id.updatesex_bx);

		// The activity itself handles these clicks; onClick tells them apart by view id.
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		rl_nan.setOnClickListener(this);
		rl_nv.setOnClickListener(this);
		rl_baomi.setOnClickListener(this);
	}

	/**
	    * 方法名：onClick()
	    * 功能：各个控件的点击事件
		  */
	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updatesex_back: // 返回按钮
			this.finish();
			break;
		case R.id.updatesex_submit: // 提交按钮
			// Submit only posts when a network is available; the check shows its own toast
			// otherwise.
			if (ifinternetCenect()) {
				SendPost();
			}
			break;
		// Each row tap shows only its own mark and updates label and code together, so what is
		// saved on success matches what was sent.
		case R.id.updatesex_rl_nan: // 男
			iv_nan.setVisibility(View.VISIBLE);
			iv_nv.setVisibility(View.GONE);
			iv_baomi.setVisibility(View.GONE);
			sex = "男";
			str_int = "1";
			break;
		case R.id.updatesex_rl_nv: // 女
			iv_nv.setVisibility(View.VISIBLE);
			iv_nan.setVisibility(View.GONE);
			iv_baomi.setVisibility(View.GONE);
			sex = "女";
			str_int = "2";
			break;
		case R.id.updatesex_rl_baomi: // 保密
			iv_baomi.setVisibility(View.VISIBLE);
			iv_nv.setVisibility(View.GONE);
			iv_nan.setVisibility(View.GONE);
			sex = "保密";
			str_int = "3";
			break;
		}
	}

	/**
	    * 方法名：SendPost()
	    * 功能：提交到服务器
		  */
	private void SendPost() {
		stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override public void onResponse(String response) {
				// The result entry of the parsed response decides success; otherwise its message
				// entry is shown.
				String str = GjsonUtil.json2Map(response).get("result").toString();
				if ("success".equals(str)) {
					Editor editor = sp.edit();
					// Preferences keep the text label, not the numeric code.
					editor.putString("sex", sex);
					editor.commit();
					Intent intent = new Intent();
					intent.putExtra("sex", sex);
					// Result code 5 marks a sex change for the caller, with the label as the sex
					// extra.
					setResult(5, intent);
					finish();
				} else {
					String message = GjsonUtil.json2Map(response).get("message").toString();
					toast.toastShow(message);
				}
			}
		}, new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError arg0) {
				toast.toastShow("提交失败,请稍后重试");
			}
		}) {
			@Override protected Map<String, String> getParams() throws AuthFailureError {
				// The application's base map gets the stored credentials and the sex code.
				Map<String, String> map = myApplication.getMap();
				map.put("userId", userId);
				map.put("userPwd", userPwd);
				map.put("sex", str_int);
				return map;
			}

			@Override public RetryPolicy getRetryPolicy() {
				// 7000 ms initial timeout with Volley's default retries and backoff multiplier.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				return retryPolicy;
			}

		};

		mQueue.add(stringRequest);
	}

	@Override public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mQueue.cancelAll(this);
	}

	// 检查网络
	private Boolean ifinternetCenect() {
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// Reports false, with a toast, when there is no active network or it is unavailable.
		if (info != null && info.isAvailable()) {
			return true;
		} else {
			toast.toastShow("网络在开小差,请检查后重试");
			return false;
		}
	}
}
