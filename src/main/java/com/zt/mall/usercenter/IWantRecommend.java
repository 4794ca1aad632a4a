/*
 * Lets the user submit a free-text recommendation. onCreate loads the stored credentials and wires
 * up a live character counter, a back button and a submit button. Submit rejects empty text,
 * checks for a network, then posts the text with the credentials. On success the activity returns
 * result code 20 and finishes. A reply reporting a credential error wipes the saved login and
 * opens DengLu; any other error message is shown as a toast.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;

import java.util.Map;

import org.json.JSONException;

/**
 * 我要推荐
 */
public class IWantRecommend extends Activity {
	private ImageView back;
	private Button submit;
	private EditText et_content;
	private TextView tv_content;
	private String url, userId = "", userPwd = "", userType = "", str_content;
	private SharedPreferences sp;
	private StringRequest stringRequest;
	private RequestQueue mQueue;
	private LoadingDialog fld;
	private ToastShow toast;
	private MyApplication myApplication;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		// The soft keyboard starts hidden even though the EditText can take focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.iwantrecommend);
		init();// 初始化各个控件
		toast = new ToastShow(this);
		mQueue = Volley.newRequestQueue(this);
		myApplication = (MyApplication) getApplication();
		sp = this.getSharedPreferences("personal", Context.MODE_PRIVATE);
		userId = sp.getString("userId", "");
		userPwd = sp.getString("userPwd", "");
		userType = sp.getString("userType", "");

		url = "http://api.shop.example/goods/recommendUpdate.do";
		fld = new LoadingDialog(this, "提交中");

		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = et_content.getText().toString();
				// Shows the current length over 200, updated on every change; for example, 37
				// characters display "37/200".
				tv_content.setText(content.length() + "/200");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is captured into str_content here because getParams reads this field
				// later, when Volley builds the request body.
				str_content = et_content.getText().toString();
				// Only an exact empty string is rejected; text made only of spaces is still sent.
				if ("".equals(str_content)) {
					toast.toastShow("请输入推荐内容");
				} else if (ifinternetCenect()) {
					fld.show();
					SendPost();
				}
			}
		});
	}

	private void init() {
		back = (ImageView) findViewById(R.id.iwant_recommend_back);
		submit = (Button) findViewById(R.id.iwant_recommend_submit);
		et_content = (EditText) findViewById(R.id.iwant_recommend_content);
		tv_content = (TextView) findViewById(R.id.iwant_recommend_content_tv);
	}

	private void SendPost() {
		stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Map<String, Object> responsemap = GjsonUtil.toMap(response);
							String result = responsemap.get("result").toString();
							// The dialog is dismissed before the result is checked, so it closes
							// on both success and a server-side error.
							fld.dismiss();
							if ("success".equals(result)) {
								toast.toastShow("提交成功");
								// A caller that used startActivityForResult receives 20 as the
								// result code.
								setResult(20);
								finish();
							} else {
								String message = responsemap.get("message").toString();
								// The server reports a credential mismatch only through the
								// message text, so that text is matched as a substring.
								if (message.indexOf("用户名密码错误") != -1) {
									Editor editor = sp.edit();
									// SharedPreferences applies clear() before the puts in the
									// same commit, whatever the call order. So "state" survives as
									// "0", while every other key in "personal", including the
									// credentials, is removed.
									editor.clear();
									editor.putString("state", "0");
									editor.commit();
									toast.toastShow3();
									intent = new Intent(IWantRecommend.this, DengLu.class);
									intent.putExtra("bz", "exit");
									startActivity(intent);
								} else {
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
						toast.toastShow("提交失败,请稍后重试");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = myApplication.getMap();
				map.put("userType", userType);
				map.put("userId", userId);
				map.put("userPwd", userPwd);
				// Sends the captured text under "recommendInfo" alongside the stored credentials.
				map.put("recommendInfo", str_content);
				return map;
			}

			@Override
			public RetryPolicy getRetryPolicy() {// 设置超时时间
				// Seven-second timeout and one retry; with multiplier 1.0, the retry's timeout
				// grows to 14 seconds.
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
	}

	/**
	 * Returns true when an active network is available. Otherwise it shows a toast and returns
	 * false.
	 */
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

}
