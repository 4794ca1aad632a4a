/*
 * Shows the signed-in user's profile from the "personal" preferences and opens an edit screen for
 * each row. onCreate binds the views, opens the preferences and prepares the image loader, and
 * only then calls setDate, which needs both. Each row click starts an edit activity for a result
 * with request code 100. onActivityResult copies the returned value into the matching text view by
 * result code, without rereading the preferences. The sex row opens its own screen; the other rows
 * share one screen, and the "bz" extra tells it which field to edit.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.calvonix.xiaobao.R;
import com.zt.mall.main.MyApplication;
import com.zt.mall.view.MyTextView;

/**
 * 个人资料
 */
public class PersonalDate extends Activity implements OnClickListener {
	private ImageView back, tx;
	private MyTextView tv_nickname, tv_sex, tv_brithday, tv_phone, tv_email, tv_address;
	private RelativeLayout rl_nickname, rl_sex, rl_brithday, rl_phone, rl_email, rl_psw, rl_address;
	private SharedPreferences sp;
	/**
	 * Reused for every launch; only the latest Intent is kept.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personaledate);
		init();
		// Same file name the registration screen passes to DengLu.saveUser, so a user stored there
		// is what setDate reads here.
		sp = getSharedPreferences("personal", Context.MODE_PRIVATE);
		// Called before setDate, which shows the avatar through ImageLoader.getInstance().
		MyApplication.initImageLoader();
		setDate();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.personaldate_back);
		tx = (ImageView) findViewById(R.id.personaldate_tx);
		tv_nickname = (MyTextView) findViewById(R.id.personaldate_nikename);
		tv_sex = (MyTextView) findViewById(R.id.personaldate_sex);
		tv_brithday = (MyTextView) findViewById(R.id.personaldate_brithday);
		tv_phone = (MyTextView) findViewById(R.id.personaldate_phone);
		tv_email = (MyTextView) findViewById(R.id.personaldate_email);
		tv_address = (MyTextView) findViewById(R.id.personaldate_address_infor);
		rl_nickname = (RelativeLayout) findViewById(R.id.personaldate_rl_nickname);
		rl_sex = (RelativeLayout) findViewById(R.id.personaldate_rl_sex);
		rl_brithday = (RelativeLayout) findViewById(R.id.personaldate_rl_brithday);
		rl_phone = (RelativeLayout) findViewById(R.id.personaldate_rl_phone);
		rl_email = (RelativeLayout) findViewById(R.id.personaldate_rl_email);
		rl_psw = (RelativeLayout) findViewById(R.id.personaldate_rl_psw);
		rl_address = (RelativeLayout) findViewById(R.id.personaldate_rl_address);

		back.setOnClickListener(this);
		rl_nickname.setOnClickListener(this);
		rl_sex.setOnClickListener(this);
		rl_brithday.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		rl_email.setOnClickListener(this);
		rl_psw.setOnClickListener(this);
		rl_address.setOnClickListener(this);
	}

	/**
	 * 显示保存的个人信息
	 */
	private void setDate() {
		// The stored avatar is either a full URL or a server-relative path. Values of four
		// characters or fewer, including the empty default, show no image. A value such as
		// "/a.png" gets the API host prefixed. A value starting with https is used as is, because
		// its first four characters are "http".
		String str = sp.getString("tx_url", "");
		if (str.length() > 4) {
			if ("http".equals(str.substring(0, 4))) {
				ImageLoader.getInstance().displayImage(str, tx);
			} else {
				ImageLoader.getInstance().displayImage("http://api.shop.example" + str, tx);
			}
		}
		// Missing keys show as empty text, never null.
		tv_nickname.setText(sp.getString("nickname", ""));
		tv_sex.setText(sp.getString("sex", ""));
		tv_brithday.setText(sp.getString("birthday", ""));
		tv_phone.setText(sp.getString("phone", ""));
		tv_email.setText(sp.getString("email", ""));
		tv_address.setText(sp.getString("address", ""));
	}

	@Override
	public void onClick(View v) {
		// Codes sent as "bz": nickname "0", phone "1", email "2", password "3", address "4",
		// birthday "5".
		switch (v.getId()) {
		case R.id.personaldate_back:
			finish();
			break;
		case R.id.personaldate_rl_nickname:
			toUpdate("0");
			break;
		case R.id.personaldate_rl_phone:
			toUpdate("1");
			break;
		case R.id.personaldate_rl_email:
			toUpdate("2");
			break;
		case R.id.personaldate_rl_psw:
			toUpdate("3");
			break;
		case R.id.personaldate_rl_address:
			toUpdate("4");
			break;
		case R.id.personaldate_rl_brithday:
			toUpdate("5");
			break;
		case R.id.personaldate_rl_sex:
			intent = new Intent(PersonalDate.this, UpdateSex.class);
			startActivityForResult(intent, 100);
			break;
		}
	}

	/**
	 * Every edit screen shares request code 100, so results can only be told apart by result code
	 * in onActivityResult.
	 */
	private void toUpdate(String bz) {
		intent = new Intent(PersonalDate.this, UpdateInformation.class);
		intent.putExtra("bz", bz);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode. For example, a child that finishes with result
		// 10 and a "phone" extra updates the phone row. The nickname extra key is spelled
		// "nikename". Any other code leaves the screen unchanged, including 4 for a password
		// change and 0 for a cancelled screen.
		switch (resultCode) {
		case 1: // 昵称
			tv_nickname.setText(data.getStringExtra("nikename"));
			break;
		case 10: // 手机
			tv_phone.setText(data.getStringExtra("phone"));
			break;
		case 3: // 邮箱
			tv_email.setText(data.getStringExtra("email"));
			break;
		case 6: // 地址
			tv_address.setText(data.getStringExtra("address"));
			break;
		case 7: // 生日
			tv_brithday.setText(data.getStringExtra("birthday"));
			break;
		case 5: // 性别
			tv_sex.setText(data.getStringExtra("sex"));
			break;
		default: // 4:密码,不显示
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opens this screen's analytics session; onPause closes it, so the two calls must stay
		// paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
