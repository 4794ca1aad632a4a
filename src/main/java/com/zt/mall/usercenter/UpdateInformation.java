/*
 * Edits one profile field chosen by the bz extra (nickname, phone, email, password, address or
 * birthday) and posts it to the user-update endpoint. onCreate reads the stored login values from
 * the personal preferences, then setDate shapes the screen for that field. The submit listener
 * validates the input for that field and, when a network is present, calls SendPost. SendPost
 * builds a Volley POST whose getParams adds the field's own key; on a success result it writes the
 * new value back into the same preferences and finishes with a per-field result code. The bz value
 * and skipOldPassword, set once in setDate, steer each later branch.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.zt.mall.utils.Md5Util;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.utils.YanzUtils;
import com.zt.mall.view.MyTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 修改个人信息
 */
public class UpdateInformation extends Activity {
	/**
	 * Holds the launching intent at first; SendPost later reuses the field for the broadcast and
	 * result intents.
	 */
	private Intent intent;
	private ImageView back;
	private MyTextView tv_submit;
	private EditText et_content, et2_content, et3_content;
	/**
	 * The personal preferences file, read at start for defaults and credentials and written back
	 * after a successful update.
	 */
	private SharedPreferences sp;
	private MyApplication myApplication;
	/**
	 * Credentials read once in onCreate; userPwd is sent with each request and, for a password
	 * change, replaced in the parameters.
	 */
	private String userId = "", userPwd = "", userType = "";
	private ToastShow toast;
	private StringRequest stringRequest;
	/**
	 * content is the main input captured on each submit click; getParams reads it later for the
	 * old password.
	 */
	private String content = "", url;
	/**
	 * One Volley queue per activity instance, created in onCreate.
	 */
	private RequestQueue mQueue;
	private String bz; // 0：昵称 ；1：手机号 ； 2：邮箱 ； 3：密码 ； 4：地址 ； 5：生日
	private MyTextView tv_title;
	/**
	 * Set in setDate, and only for bz 3 when no password is stored; the old-password box is then
	 * hidden.
	 */
	private int skipOldPassword = 0; // skipOldPassword是否跳过原密码 ，0没有跳过 ；1 跳过
	/**
	 * New password and its repeat, captured on submit for bz 3 only; getParams passes content2
	 * through Md5Util.getMD5Str.
	 */
	private String content2 = "", content3 = "";
	/**
	 * Birthday string loaded from preferences for bz 5; setTime parses it to seed the picker.
	 */
	private String time = "";

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.updateinformation);

		// init must run before setDate and the listeners, which use the views it looks up.
		init();
		toast = new ToastShow(UpdateInformation.this);

		intent = getIntent();
		bz = intent.getStringExtra("bz");

		// Preferences are loaded before setDate, which fills the inputs from them.
		sp = getSharedPreferences("personal", Context.MODE_PRIVATE);
		userId = sp.getString("userId", "");
		userPwd = sp.getString("userPwd", "");
		userType = sp.getString("userType", "");
		Log.i("dddddzd--->", userType);
		url = "http://api.shop.example/user/appUserUpdate.do";

		setDate();

		mQueue = Volley.newRequestQueue(this);
		myApplication = ((MyApplication) getApplication());
		// 返回按钮
		back.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View arg0) {
				finish();
			}
		});
		// 提交按钮
		tv_submit.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View arg0) {
				// Captures the main input at click time; for bz 3 with the old password skipped
				// this box is hidden and its text is not used.
				content = et_content.getText().toString();
				// Nothing is validated or sent without a network; the check itself shows the
				// warning toast.
				if (ifinternetCenect()) {

					// Each branch validates only the inputs its bz uses; a bz outside 0 to 5 makes
					// the click do nothing past the network check.
					if ("0".equals(bz)) {
						if ("".equals(content)) {
							toast.toastShow("内容不能为空");
						} else {
							SendPost();
						}
					} else if ("1".equals(bz)) {
						if ("".equals(content)) {
							toast.toastShow("内容不能为空");
						} else if (!YanzUtils.isMobile(content)) {
							toast.toastShow("请输入正确的手机号码");
						} else {
							SendPost();
						}
					} else if ("2".equals(bz)) {
						if ("".equals(content)) {
							toast.toastShow("内容不能为空");
						} else if (!YanzUtils.checkEmail(content)) {
							toast.toastShow("请输入正确的邮箱");
						} else {
							SendPost();
						}
					} else if ("3".equals(bz)) {
						content2 = et2_content.getText().toString();
						content3 = et3_content.getText().toString();
						// With an old password required, the checks run in order: old present, new
						// present, then new equal to repeat; e.g. new "abc" and repeat "abd" stop
						// at the mismatch toast.
						if (skipOldPassword == 0) {
							if ("".equals(content)) {
								toast.toastShow("请填写原密码");
							} else if ("".equals(content2)) {
								toast.toastShow("新密码不能为空");
							} else if (!content2.equals(content3)) {
								toast.toastShow("两次输入的密码不一致");
							} else {
								SendPost();
							}
						} else {
							if ("".equals(content2)) {
								toast.toastShow("新密码不能为空");
							} else if (!content2.equals(content3)) {
								toast.toastShow("两次输入的密码不一致");
							} else {
								SendPost();
							}
						}

					} else if ("4".equals(bz)) {
						if ("".equals(content)) {
							toast.toastShow("内容不能为空");
						} else {
							SendPost();
						}
					} else if ("5".equals(bz)) {
						// The birthday box is not focusable, so its text can only come from
						// preferences or the date picker.
						if ("".equals(content)) {
							toast.toastShow("内容不能为空");
						} else {
							SendPost();
						}
					}

				}

			}
		});

	}

	/**
	 * Looks up the views; the two password boxes are only made visible by setDate for bz 3.
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.updateinformation_back);
		tv_submit = (MyTextView) findViewById(R.id.updateinformation_submit);
		et_content = (EditText) findViewById(R.id.updateinformation_et);
		et2_content = (EditText) findViewById(R.id.updateinformation_mima1_et);
		et3_content = (EditText) findViewById(R.id.updateinformation_mima2_et);
		tv_title = (MyTextView) findViewById(R.id.updateinformation_title);
	}

	/**
	    * 方法名：setDate()
	    * 功能：根据传过来的bz 填写默认的值
		  */
	private void setDate() {
		// Besides the title and default text, each branch wires field-specific behaviour: a
		// 15-character limit for nicknames, hiding the old-password box when none is stored, and a
		// date picker for birthdays.
		if ("0".equals(bz)) {
			tv_title.setText("昵称");
			et_content.setText(sp.getString("nickname", ""));
			//限制昵称输入的长度在15个字符以内
			et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		} else if ("1".equals(bz)) {
			tv_title.setText("手机");
			// Phone is pre-filled only when a non-empty value is stored; otherwise the box keeps
			// its layout text.
			if (sp.getString("phone", "") != null && !"".equals(sp.getString("phone", ""))) {
				et_content.setText(sp.getString("phone", ""));
			}
		} else if ("2".equals(bz)) {
			tv_title.setText("邮箱");
			if (sp.getString("email", "") != null && !"".equals(sp.getString("email", ""))) {
				et_content.setText(sp.getString("email", ""));
			}
		} else if ("3".equals(bz)) {
			tv_title.setText("密码");
			et_content.setPressed(true);
			// A non-empty stored password means one exists, so the old password must be typed;
			// otherwise skipOldPassword becomes 1.
			if (sp.getString("userPwd", "") != null && !"".equals(sp.getString("userPwd", ""))) {
				// 已保存密码时需要填写原密码，否则跳过原密码
				et_content.setHint("请输入原密码");
				et2_content.setVisibility(View.VISIBLE);
				et3_content.setVisibility(View.VISIBLE);
			} else {
				skipOldPassword = 1;
				et_content.setVisibility(View.GONE);
				et2_content.setVisibility(View.VISIBLE);
				et3_content.setVisibility(View.VISIBLE);
			}

		} else if ("4".equals(bz)) {
			tv_title.setText("详细地址");
			et_content.setText(sp.getString("address", ""));
		} else if ("5".equals(bz)) {
			tv_title.setText("生日");
			et_content.setText(sp.getString("birthday", ""));
			time = sp.getString("birthday", "");
			// With focus off, typing is blocked, so the click listener that opens the picker is
			// the only way to change the date.
			et_content.setFocusable(false);
			et_content.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					setTime();

				}
			});
		}
	}

	/**
	    * 方法名：setTime()
	    * 功能：跳出日历控件
		  */
	private void setTime() {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date(); // 获取当前日期Date对象
		calendar.setTime(myDate);// 为Calendar对象设置时间为当前日期
		int year, month, day;
		// A stored birthday is split on '-' to seed the dialog, with the month reduced by one
		// because the picker counts months from 0; e.g. "1990-5-20" gives year 1990, month 4, day
		// 20.
		if (time.length() > 0) {
			String[] times = time.split("-");
			year = Integer.parseInt(times[0]);
			month = Integer.parseInt(times[1]) - 1;
			day = Integer.parseInt(times[2]);
		} else {
			// Without a stored birthday the dialog opens on today's date.
			year = calendar.get(Calendar.YEAR);// 获取Calendar对象中的年
			month = calendar.get(Calendar.MONTH);// 获取Calendar对象中的月
			day = calendar.get(Calendar.DATE);// 获取这个月的第几天
		}
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

			@Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Writes the pick back as year-month-day with the month made 1-based again and no
				// zero padding, e.g. 3 June 2001 (monthOfYear 5) becomes "2001-6-3".
				et_content.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
			}
		};
		DatePickerDialog dlg = new DatePickerDialog(this, listener, year, month, day);
		dlg.show();
	}

	/**
	    * 方法名：SendPost()
	    * 功能：提交到服务器，修改个人信息
		  */
	private void SendPost() {
		// The POST goes to url; the listeners below run when Volley delivers the response or an
		// error.
		stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override public void onResponse(String response) {
				intent = new Intent();
				intent.setAction("PersonalDate.abel.action.broadcast");
				sendBroadcast(intent);
				// The response is parsed to a map and its result entry decides success; anything
				// other than "success" shows the server's message entry instead.
				String ss = GjsonUtil.json2Map(response).get("result").toString();
				if ("success".equals(ss)) {
					Editor editor = sp.edit();
					// Each successful update also sets the state entry to "1", committed together
					// with the field's new value.
					editor.putString("state", "1");
					if ("0".equals(bz)) {
						String str = et_content.getText().toString();
						editor.putString("nickname", str);
						editor.commit();
						intent = new Intent();
						intent.setAction("PersonalDate.abel.action.broadcast");
						sendBroadcast(intent);
						intent.putExtra("nikename", str);
						// Each field returns its own result code (nickname 1, phone 10, email 3,
						// password 4, address 6, birthday 7) with the new value as an extra, so
						// the caller can tell which field changed.
						setResult(1, intent);
						finish();
					} else if ("1".equals(bz)) {
						String str = et_content.getText().toString();
						// When userType is "1" the account entry follows the new phone number too;
						// the email branch does the same.
						if ("1".equals(userType)) {
							editor.putString("account", str);
						}
						editor.putString("phone", str);
						editor.commit();
						intent = new Intent();
						intent.putExtra("phone", str);
						setResult(10, intent);
						finish();
					} else if ("2".equals(bz)) {
						String str = et_content.getText().toString();
						if ("1".equals(userType)) {
							editor.putString("account", str);
						}
						editor.putString("email", str);
						editor.commit();
						intent = new Intent();
						intent.putExtra("email", str);
						setResult(3, intent);
						finish();
					} else if ("3".equals(bz)) {
						String str = et2_content.getText().toString();
						// The stored password becomes the Md5Util.getMD5Str form of the new one,
						// which later requests send as userPwd and which setDate checks to require
						// the old password next time.
						editor.putString("userPwd", Md5Util.getMD5Str(str));
						editor.commit();
						intent = new Intent();
						intent.putExtra("password", str);
						setResult(4, intent);
						finish();
					} else if ("4".equals(bz)) {
						String str = et_content.getText().toString();
						editor.putString("address", str);
						editor.commit();
						intent = new Intent();
						intent.putExtra("address", str);
						setResult(6, intent);
						finish();
					} else if ("5".equals(bz)) {
						String str = et_content.getText().toString();
						editor.putString("birthday", str);
						editor.commit();
						intent = new Intent();
						intent.putExtra("birthday", str);
						setResult(7, intent);
						finish();
					}
					// Runs after finish has been requested, so the toast still shows as the screen
					// closes.
					toast.toastShow("修改成功");
				} else {// 显示提交失败的原因
					String ss2 = GjsonUtil.json2Map(response).get("message").toString();
					toast.toastShow(ss2);
				}
			}
		}, new Response.ErrorListener() {
			// Network failures and timeouts left after the retries only show a toast; no
			// preferences change.
			@Override public void onErrorResponse(VolleyError error) {
				// 显示提交服务器失败
				toast.toastShow("提交失败,请稍后重试");
			}
		}) {
			@Override protected Map<String, String> getParams() throws AuthFailureError {
				// Starts from the map given by the application's getMap and adds the credentials
				// plus the one field for bz.
				Map<String, String> map = myApplication.getMap();
				map.put("userId", userId);
				map.put("userPwd", userPwd);
				if ("0".equals(bz)) {
					map.put("nickname", et_content.getText().toString());
				} else if ("1".equals(bz)) {
					map.put("mobile", et_content.getText().toString());
				} else if ("2".equals(bz)) {
					map.put("email", et_content.getText().toString());
				} else if ("3".equals(bz)) {
					// For a password change the later put replaces the stored userPwd: the
					// Md5Util.getMD5Str form of the typed old password when one is required,
					// otherwise an empty string; newPassword is that same form of content2 in both
					// cases.
					if (skipOldPassword == 0) {
						map.put("userPwd", Md5Util.getMD5Str(content));
						map.put("newPassword", Md5Util.getMD5Str(content2));
					} else {
						map.put("userPwd", "");
						map.put("newPassword", Md5Util.getMD5Str(content2));
					}

				} else if ("4".equals(bz)) {
					map.put("address", et_content.getText().toString());
				} else if ("5".equals(bz)) {
					map.put("birthday", et_content.getText().toString());
				}

				return map;
			}

			@Override public RetryPolicy getRetryPolicy() {
				// 7000 ms initial timeout with Volley's default retry count and backoff
				// multiplier.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				return retryPolicy;
			}

		};

		mQueue.add(stringRequest);
	}

	@Override public void onResume() {
		super.onResume();
		// Reports resume here and pause in onPause to MobclickAgent as a pair.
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
		// A null NetworkInfo means no active network; both that and an unavailable network show
		// the warning and return false.
		if (info != null && info.isAvailable()) {
			return true;
		} else {
			toast.toastShow("网络在开小差,请检查后重试");
			return false;
		}
	}
}
