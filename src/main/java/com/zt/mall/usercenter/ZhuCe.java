/*
 * Registration screen with two ways in: sign up with a phone number or email plus a password, or
 * sign in through one of four third-party platforms. Both end in the same POST. A click stores
 * url, userType, account, userPwd, nickname and icoUrl in fields, then calls SendPost, whose
 * Volley request reads those fields when it builds the body. On success the returned user is saved
 * to the "personal" preferences through DengLu.saveUser, a broadcast is sent, result 1 is set and
 * the screen finishes. Each request first passes ifinternetCenect and keeps the loading dialog up
 * until a response or an error dismisses it.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zt.mall.adapter.DengluFSAdapter;
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.Md5Util;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.utils.YanzUtils;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import standin.signin.PlatformSignIn;

/**
 * 注册
 */
public class ZhuCe extends Activity implements OnClickListener {
	private ImageView back;
	private EditText et_zhanghao, et_mima;
	private CheckBox cb;
	private Button bt_zhuce;
	private TextView tv_xy, tv_qdl;
	private MyGridView mygridview;
	/**
	 * One map per platform, in the same order as platforms, so a grid position indexes both.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SharedPreferences sp;
	private MyApplication myApplication;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private ToastShow toast;
	private LoadingDialog fld;
	private Intent intent;
	private String url, bz;
	/**
	 * Request state shared by the click handlers and SendPost; "1" marks an account-and-password
	 * registration.
	 */
	private String userType = "1", account = "", userPwd = "", nickname = "", icoUrl = "";
	/**
	 * Must stay in the same order as names in onCreate, because grid positions 0 to 3 index this
	 * array.
	 */
	private String[] platforms = { PlatformSignIn.TAOBAO, PlatformSignIn.QQ, PlatformSignIn.WEIXIN, PlatformSignIn.WEIBO };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zhuce);
		init();
		toast = new ToastShow(ZhuCe.this);
		fld = new LoadingDialog(ZhuCe.this, "加载中");
		sp = getSharedPreferences("personal", Context.MODE_PRIVATE);
		myApplication = (MyApplication) getApplication();
		mQueue = Volley.newRequestQueue(this);
		// Where the screen was opened from; "denglu" makes the go-to-login link just finish
		// instead of starting a new login screen.
		bz = getIntent().getStringExtra("bz");

		String[] names = { "淘宝", "QQ", "微信", "微博" };
		for (int i = 0; i < names.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", names[i]);
			// Image key is the 1-based index as text, for example "1" for the first platform; it
			// is given to DengluFSAdapter with the name.
			map.put("image", (i + 1) + "");
			list.add(map);
		}
		mygridview.setAdapter(new DengluFSAdapter(ZhuCe.this, list));
		// 第三方登录
		mygridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				PlatformSignIn.login(ZhuCe.this, platforms[position], new PlatformSignIn.SignInListener() {
					@Override
					public void onComplete(String uid, String name, String ico) {
						// Third-party sign-in posts to the query endpoint instead of register,
						// with an empty password and the platform's id, name and avatar.
						url = "http://api.shop.example/user/query.do";
						// Platform type is position plus 2, so grid position 0 sends "2" and
						// position 3 sends "5". This keeps "1" for normal registration.
						userType = (position + 2) + "";
						account = uid;
						userPwd = "";
						nickname = name;
						icoUrl = ico;
						// With no connection nothing is sent; ifinternetCenect shows its own
						// toast.
						if (ifinternetCenect()) {
							fld.show();
							SendPost();
						}
					}

					@Override
					public void onCancel() {
						toast.toastShow("已取消登录");
					}
				});
			}
		});
	}

	private void init() {
		back = (ImageView) findViewById(R.id.zhuce_back);
		et_zhanghao = (EditText) findViewById(R.id.zhuce_zhanghao);
		et_mima = (EditText) findViewById(R.id.zhuce_mima);
		cb = (CheckBox) findViewById(R.id.zhuce_cb);
		bt_zhuce = (Button) findViewById(R.id.zhuce_zhucebt);
		tv_xy = (TextView) findViewById(R.id.zhuce_xy);
		tv_qdl = (TextView) findViewById(R.id.zhuce_qdl);
		mygridview = (MyGridView) findViewById(R.id.zhuce_mygridview);

		back.setOnClickListener(this);
		bt_zhuce.setOnClickListener(this);
		tv_xy.setOnClickListener(this);
		tv_qdl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhuce_back:
			finish();
			break;
		case R.id.zhuce_zhucebt: // 注册
			// The account is trimmed but the password is not, so leading or trailing spaces count
			// as part of the password.
			String zhanghao = et_zhanghao.getText().toString().trim();
			String mima = et_mima.getText().toString();
			// Checks run in order and stop at the first failure: empty account, account that is
			// neither a mobile number nor an email, empty password, agreement box unchecked, then
			// no network.
			if ("".equals(zhanghao)) {
				toast.toastShow("请输入手机号或邮箱");
			} else if (!YanzUtils.isMobile(zhanghao) && !YanzUtils.checkEmail(zhanghao)) {
				toast.toastShow("请输入正确的手机号或邮箱");
			} else if ("".equals(mima)) {
				toast.toastShow("请输入密码");
			} else if (!cb.isChecked()) {
				toast.toastShow("请阅读并同意用户协议");
			} else if (ifinternetCenect()) {
				url = "http://api.shop.example/user/register.do";
				userType = "1";
				account = zhanghao;
				// Only the 32-character lowercase MD5 hex of the password is sent.
				userPwd = Md5Util.getMD5Str(mima);
				nickname = "";
				icoUrl = "";
				fld.show();
				SendPost();
			}
			break;
		case R.id.zhuce_xy: // 用户协议
			intent = new Intent(ZhuCe.this, UserProtocol.class);
			startActivity(intent);
			break;
		case R.id.zhuce_qdl: // 去登录
			// When opened from the login screen, finishing simply returns to it. Otherwise a login
			// screen is started with bz "0002" before this one closes.
			if (!"denglu".equals(bz)) {
				intent = new Intent(ZhuCe.this, DengLu.class);
				intent.putExtra("bz", "0002");
				startActivity(intent);
			}
			finish();
			break;
		}
	}

	/**
	 * 注册或第三方登录,成功后如登录一样保存用户信息
	 */
	private void SendPost() {
		// Both callbacks run on the main thread, and both dismiss the loading dialog first.
		stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				fld.dismiss();
				try {
					Map<String, Object> map = GjsonUtil.toMap(response);
					// The response must carry "result". On "success", the "data" value is a nested
					// JSONObject; toString turns it back into JSON text, which is parsed again as
					// a map.
					if ("success".equals(map.get("result").toString())) {
						Map<String, Object> user = GjsonUtil.toMap(map.get("data").toString());
						// userType and account are the values set before this request, so the
						// saved user records how it signed in.
						DengLu.saveUser(sp, user, userType, account);
						intent = new Intent();
						// Any receiver registered for this action is told that a sign-in happened.
						intent.setAction("baskpicinfor.abel.action.broadcast");
						sendBroadcast(intent);
						// An activity that started this screen for a result receives 1.
						setResult(1);
						finish();
					} else {
						// The server's message is shown as is.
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
				toast.toastShow("提交失败,请稍后重试");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Starts from the parameters MyApplication.getMap supplies and adds the five
				// request fields. The fields are read here, when the request is sent, so they must
				// be set before SendPost is called.
				Map<String, String> map = myApplication.getMap();
				map.put("userType", userType);
				map.put("account", account);
				map.put("userPwd", userPwd);
				map.put("nickname", nickname);
				map.put("icoUrl", icoUrl);
				return map;
			}

			@Override
			public RetryPolicy getRetryPolicy() {
				// 7000 ms initial timeout with one retry. Volley grows the timeout by the 1.0
				// multiplier on retry, so the second attempt waits 14000 ms.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, 1, 1.0f);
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

	// 检查网络
	private Boolean ifinternetCenect() {
		// Returns true only when an active network exists and reports itself available. Otherwise
		// it shows a toast and returns false, so callers need no message of their own.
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
