/*
 * Login screen offering account-and-password entry or sign-in through one of four third-party
 * platforms. Both paths fill the shared fields userType, account, userPwd, nickname and icoUrl and
 * then call SendPost, whose getParams reads them when Volley sends the request, so they must be
 * set before the call. On success saveUser writes the profile to the "personal" preferences with
 * state "1", a broadcast announces the login, and toNext routes by the "bz" extra before
 * finishing. Registration through ZhuCe counts as a login when it returns result 1.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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
import com.zt.mall.baskpic.ReleasePic;
import com.zt.mall.home.Select_Family;
import com.zt.mall.main.Home;
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.Md5Util;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import standin.signin.PlatformSignIn;

/**
 * 登录
 */
public class DengLu extends Activity implements OnClickListener {
	private ImageView back;
	private EditText et_zhanghao, et_mima;
	private Button bt_denglu;
	private TextView tv_wjmm, tv_zc;
	private MyGridView mygridview;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SharedPreferences sp;
	private MyApplication myApplication;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private ToastShow toast;
	private LoadingDialog fld;
	private Intent intent;
	private String url, bz, themeCode, bz_relative;
	// 登录方式 1:账号 2:淘宝 3:QQ 4:微信 5:微博
	private String userType = "1", account = "", userPwd = "", nickname = "", icoUrl = "";
	/**
	 * The order must match names in onCreate and the codes above: grid position p maps to
	 * platforms[p] and userType p+2, so position 1 gives the QQ constant and userType "3".
	 */
	private String[] platforms = { PlatformSignIn.TAOBAO, PlatformSignIn.QQ, PlatformSignIn.WEIXIN, PlatformSignIn.WEIBO };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.denglu);
		init();
		toast = new ToastShow(DengLu.this);
		fld = new LoadingDialog(DengLu.this, "加载中");
		sp = getSharedPreferences("personal", Context.MODE_PRIVATE);
		myApplication = (MyApplication) getApplication();
		mQueue = Volley.newRequestQueue(this);
		url = "http://api.shop.example/user/query.do";
		intent = getIntent();
		bz = intent.getStringExtra("bz");
		themeCode = intent.getStringExtra("themeCode");
		bz_relative = intent.getStringExtra("bz_relative");

		// Grid entries are built in the same order as platforms, and "image" holds the position
		// plus one as a string.
		String[] names = { "淘宝", "QQ", "微信", "微博" };
		for (int i = 0; i < names.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", names[i]);
			map.put("image", (i + 1) + "");
			list.add(map);
		}
		mygridview.setAdapter(new DengluFSAdapter(DengLu.this, list));
		// 第三方登录
		mygridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// position is final so the callback can still derive userType after the sign-in
				// finishes.
				PlatformSignIn.login(DengLu.this, platforms[position], new PlatformSignIn.SignInListener() {
					@Override
					public void onComplete(String uid, String name, String url) {
						// Third-party logins send the platform uid as the account with an empty
						// password, plus the returned name and avatar url.
						userType = (position + 2) + "";
						account = uid;
						userPwd = "";
						nickname = name;
						icoUrl = url;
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
		back = (ImageView) findViewById(R.id.denglu_back);
		et_zhanghao = (EditText) findViewById(R.id.denglu_zhanghao);
		et_mima = (EditText) findViewById(R.id.denglu_mima);
		bt_denglu = (Button) findViewById(R.id.denglu_denglubt);
		tv_wjmm = (TextView) findViewById(R.id.denglu_wjmm);
		tv_zc = (TextView) findViewById(R.id.denglu_zc);
		mygridview = (MyGridView) findViewById(R.id.denglu_mygridview);

		back.setOnClickListener(this);
		bt_denglu.setOnClickListener(this);
		tv_wjmm.setOnClickListener(this);
		tv_zc.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.denglu_back:
			finish();
			break;
		case R.id.denglu_denglubt: // 登录
			String zhanghao = et_zhanghao.getText().toString().trim();
			// The password is not trimmed, unlike the account, so spaces count as part of it.
			String mima = et_mima.getText().toString();
			if ("".equals(zhanghao)) {
				toast.toastShow("请输入账号");
			} else if ("".equals(mima)) {
				toast.toastShow("请输入密码");
			} else if (ifinternetCenect()) {
				// All five shared fields are reset here so values left from an earlier third-party
				// attempt are not sent with this login.
				userType = "1";
				account = zhanghao;
				// What saveUser stores as userPwd is the server's reply, not this digest.
				userPwd = Md5Util.getMD5Str(mima);
				nickname = "";
				icoUrl = "";
				fld.show();
				SendPost();
			}
			break;
		case R.id.denglu_wjmm: // 忘记密码
			intent = new Intent(DengLu.this, MyWebView.class);
			intent.putExtra("content", "getpassword.html");
			startActivity(intent);
			break;
		case R.id.denglu_zc: // 注册
			intent = new Intent(DengLu.this, ZhuCe.class);
			intent.putExtra("bz", "denglu");
			// Request code 100 is not checked; onActivityResult reacts only to result code 1.
			startActivityForResult(intent, 100);
			break;
		}
	}

	/**
	 * 登录,成功后保存用户信息
	 */
	private void SendPost() {
		stringRequest = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				fld.dismiss();
				try {
					Map<String, Object> map = GjsonUtil.toMap(response);
					// Only a "success" result logs in; any other result just shows the server
					// message and leaves the user on this screen.
					if ("success".equals(map.get("result").toString())) {
						Map<String, Object> user = GjsonUtil.toMap(map.get("data").toString());
						// Saves before routing so the next screen already sees state "1" and the
						// new credentials.
						saveUser(sp, user, userType, account);
						intent = new Intent();
						intent.setAction("baskpicinfor.abel.action.broadcast");
						sendBroadcast(intent);
						toNext();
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
				toast.toastShow("登录失败,请稍后重试");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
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
				// Uses a 7000 ms timeout, one retry and a backoff multiplier of 1.0.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, 1, 1.0f);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 保存登录或注册后的用户信息
	 */
	static void saveUser(SharedPreferences sp, Map<String, Object> user, String userType, String account) {
		Editor editor = sp.edit();
		editor.putString("state", "1");
		editor.putString("userId", getStr(user, "userId"));
		editor.putString("userPwd", getStr(user, "userPwd"));
		editor.putString("userType", userType);
		editor.putString("account", account);
		editor.putString("nickname", getStr(user, "nickname"));
		editor.putString("icoUrl", getStr(user, "icoUrl"));
		editor.putString("tx_url", getStr(user, "icoUrl"));
		editor.putString("sex", getStr(user, "sex"));
		editor.putString("birthday", getStr(user, "birthday"));
		editor.putString("phone", getStr(user, "phone"));
		editor.putString("email", getStr(user, "email"));
		editor.putString("address", getStr(user, "address"));
		editor.putString("goldSum", getStr(user, "goldSum"));
		editor.putString("collectNumber", getStr(user, "collectNumber"));
		editor.putString("fansNumber", getStr(user, "fansNumber"));
		editor.commit();
	}

	/**
	 * Returns "" for an absent or null value, and otherwise the value's toString.
	 */
	private static String getStr(Map<String, Object> map, String key) {
		if (map.get(key) == null) {
			return "";
		}
		return map.get(key).toString();
	}

	/**
	 * 登录后按来源跳转
	 */
	private void toNext() {
		// Each known bz opens its follow-up screen, and "home" forwards bz_relative so AddDesrs
		// can look up the matching title id. Any other or missing value just finishes, returning
		// to whichever screen opened the login.
		if ("exit".equals(bz)) {
			intent = new Intent(DengLu.this, Home.class);
			intent.putExtra("bz", "0000");
			startActivity(intent);
		} else if ("baskpic".equals(bz)) {
			intent = new Intent(DengLu.this, ReleasePic.class);
			startActivity(intent);
		} else if ("theme".equals(bz)) {
			intent = new Intent(DengLu.this, Select_Family.class);
			intent.putExtra("bz", "denglu");
			intent.putExtra("themeCode", themeCode);
			startActivity(intent);
		} else if ("home_tx".equals(bz)) {
			intent = new Intent(DengLu.this, AddDesrs.class);
			intent.putExtra("bz", "home_tx");
			startActivity(intent);
		} else if ("home".equals(bz)) {
			intent = new Intent(DengLu.this, AddDesrs.class);
			intent.putExtra("bz", "home");
			intent.putExtra("bz_relative", bz_relative);
			startActivity(intent);
		}
		// Finishing in every case keeps the login screen off the back stack.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 注册成功即已登录
		if (resultCode == 1) {
			// Any other result, including Back from ZhuCe, leaves this screen open.
			toNext();
		}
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
		// Checked just before each request and after the field checks, so validation toasts appear
		// before any network toast.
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
