/*
 * Collects a recipient's name, phone, address and remark for an exchange identified by the resId
 * extra, and submits them through Volley as a form POST. The recipient title is picked in
 * Select_cw and comes back through onActivityResult. That sets giveUserTypeId and has getDear
 * prefill the fields from MyDesrsDB. The submit handler copies the fields into the str_* members,
 * validates them, checks connectivity and then calls SendPost, whose getParams reads those members
 * when the request body is built. On success the screen broadcasts, opens MyExChange and closes
 * itself.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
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

import java.util.HashMap;
import java.util.Map;

public class Exchange_To extends Activity {
	private ImageView bakc;
	private Button submit;
	private EditText et_to,et_name,et_phone,et_address,et_beizhu;
	private MyTextView tv_goodsname;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * resId and the goods title come from the launching intent. giveUserTypeId stays empty until
	 * Select_cw returns a title, and an empty value is still sent if none was picked.
	 */
	private String str_to,str_name,str_phone,str_address,str_beizhu,resId="",str_goodsname,giveUserTypeId= "";
	private String url,userId="",userPwd = "",userType="";
	private ToastShow toast;
	private SharedPreferences sp;	
	private Intent intent;
	private MyApplication myApplication;
	private MyDesrsDB desrsDB;
	private Cursor cursor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	     requestWindowFeature(Window.FEATURE_NO_TITLE); 
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);	
		setContentView(R.layout.exchange_to);
		init();
		toast = new ToastShow(this);
		mQueue= Volley.newRequestQueue(this);
		myApplication = (MyApplication) this.getApplication();
		// Credentials and user type come from the "personal" preferences, default to empty strings
		// when absent, and are sent with every submission.
		sp = getSharedPreferences("personal", MODE_PRIVATE);
		userId = sp.getString("userId", "");
		userPwd = sp.getString("userPwd", "");
		userType = sp.getString("userType", "");
		url = "http://api.shop.example/exchange/exchangeUpdate.do";
		intent = getIntent();
		resId = intent.getStringExtra("resId");
		str_goodsname = intent.getStringExtra("resTitle");
		// Titles longer than 25 characters are cut to their first 25 plus an ellipsis. For
		// example, a 30-character title shows 25 characters and "…", while one of exactly 25
		// characters is shown whole.
		if (str_goodsname.length()>25) {
			tv_goodsname.setText(str_goodsname.substring(0, 25)+"…");
		}else {
			tv_goodsname.setText(str_goodsname);
		}
	
		desrsDB = new MyDesrsDB(getBaseContext());
		// The database is opened once here because getDear queries it each time a title is
		// returned.
		desrsDB.open();
		
		bakc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Exchange_To.this.finish();
			}
		});
		et_to.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(Exchange_To.this, Select_cw.class);
				intent.putExtra("bz", "exchangeto");
				// Request code 100 is passed, but onActivityResult decides only on the result
				// code.
				startActivityForResult(intent, 100);
			}
		});
		
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean flag0,flag = false;
				flag0 =flag=false;
				str_to = et_to.getText().toString();
				str_name = et_name.getText().toString();
				str_phone = et_phone.getText().toString();
				str_address = et_address.getText().toString();
				str_beizhu = et_beizhu.getText().toString();
				flag0 = YanzUtils.isMobile(str_phone);
				flag = YanzUtils.isgh(str_phone);
				// Checks run in order and stop at the first failure: empty name, empty phone, a
				// phone failing both YanzUtils checks, then empty address. The title and remark
				// fields are not checked, and ifinternetCenect shows its own toast when offline.
				if(("").equals(str_name)){
					toast.toastShow("请输入姓名");
				}else if(("").equals(str_phone)){
					toast.toastShow("请输入电话号码");
				}else if(!flag0 && !flag){
					toast.toastShow("请输入正确的电话号码");
				}else if(("").equals(str_address)){
					toast.toastShow("请输入地址");
				}else if(ifinternetCenect()){
					SendPost();
				}
			
			}
		});
		
		
	}

	private void init() {
		bakc = (ImageView) findViewById(R.id.exchange_to_back);
		submit = (Button) findViewById(R.id.exchange_to_submit);
		tv_goodsname = (MyTextView) findViewById(R.id.exchange_to_goodsname);
		et_to = (EditText) findViewById(R.id.exchange_to_to);
		et_name = (EditText) findViewById(R.id.exchange_to_toname);
		et_phone = (EditText) findViewById(R.id.exchange_to_phone);
		et_address = (EditText) findViewById(R.id.exchange_to_address);
		et_beizhu = (EditText) findViewById(R.id.exchange_to_beizhu);
	}
	private void SendPost(){
		stringRequest = new StringRequest(Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							Map<String, Object> map_data = new HashMap<String, Object>();
							map_data = GjsonUtil.json2Map(response);
							// A response without a "result" key throws here and lands in the
							// catch, which shows the generic failure toast.
							String result = map_data.get("result").toString();
						
							if ("success".equals(result)) {
							
								// On success, receivers for this action are notified before the
								// exchange list opens and this screen finishes.
								Intent intent_bro = new Intent();
								intent_bro.setAction("Exchange_To.abel.action.broadcast");
								Exchange_To.this.sendBroadcast(intent_bro);
								Intent intent = new Intent(Exchange_To.this,MyExChange.class);
								startActivity(intent);
								finish();
							}else {
								toast.toastShow(map_data.get("message").toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
							toast.toastShow("提交失败,请稍后重试");
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toast.toastShow("提交失败,请稍后重试");
					}
				}) 
		{
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Starts from the application's shared parameter map and adds the credentials and
				// form values; exchangeId is always sent empty.
				Map<String, String> map = myApplication.getMap();
				map.put("userType", userType);
				map.put("userId",userId);
				map.put("userPwd",userPwd);
				map.put("exchangeId", "");
				map.put("resId", resId);
				map.put("giveUserTypeId", giveUserTypeId);
				map.put("giveUserName", str_name);
				map.put("giveUserMobile", str_phone);
				map.put("giveUserAdress", str_address);
				map.put("note", str_beizhu);
				return map;
			}

			@Override
			public RetryPolicy getRetryPolicy() {
				
				// 7-second timeout with one retry. A backoff multiplier of 1.0 makes Volley add
				// the current timeout again for the retry, so the second attempt waits up to 14
				// seconds.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7 * 1000,
						1,
						1.0f);
				return retryPolicy;
			}

		};
		mQueue.add(stringRequest);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 20 is acted on; any other result, including a cancelled pick, leaves
		// the form unchanged.
		switch (resultCode) {
		case 20:
			str_to = data.getExtras().getString("chengwei");
			giveUserTypeId = data.getExtras().getString("typeId");	
			et_to.setText(str_to);
			// Prefilling overwrites whatever the user has already typed in the name, phone and
			// address fields.
			getDear(str_to);
			break;

		default:
			break;
		}
	}
	
	// Prefills the recipient fields from the saved contact matching the chosen title
	private void getDear(String str){
		cursor = desrsDB.getBycw(str);
		if (cursor.getCount()>0) {
			cursor.moveToFirst();
			// Column 0 of the title match keys a second lookup. Its columns 2 and 4 fill name and
			// phone, and columns 6 and 5 are joined in that order into the address.
			String deasId = cursor.getString(0);
			Cursor cursor1 = desrsDB.get(deasId);
			cursor1.moveToFirst();
			et_name.setText(cursor1.getString(2));
			et_phone.setText(cursor1.getString(4));
			et_address.setText(cursor1.getString(6)+cursor1.getString(5));
		}else {
			// With no saved contact for the title, the three fields are cleared so values from a
			// previously chosen title do not linger.
			et_name.setText("");
		    et_phone.setText("");
		    et_address.setText("");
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
		mQueue.cancelAll(this);
	}
	private Boolean ifinternetCenect() {
        ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        Boolean flag;
        // Online means an active network exists and reports itself available; otherwise the user
        // is told and false is returned.
        if (info != null && info.isAvailable()) {
           flag = true;
        }else {
           toast.toastShow("网络在开小差,请检查后重试");
           flag = false;
        }
        return flag;
    }
}
