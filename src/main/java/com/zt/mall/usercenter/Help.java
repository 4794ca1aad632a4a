/*
 * Shows the exchange rule text, fetched once when the screen is created, and offers two rows that
 * open ReleasePic and Release_Encyclopedia. onCreate checks connectivity and, only if online,
 * calls SendPost. Its response handler unwraps the JSON reply and writes the ruleNote value into
 * the content view. Without a network no request is made and the content view is not updated.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.zt.mall.baskpic.ReleasePic;
import com.zt.mall.encyclopedia.Release_Encyclopedia;
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.MyTextView;

import java.util.Map;

import org.json.JSONException;

public class Help extends Activity {
	private ImageView back;
	private MyTextView tv;
	private RelativeLayout sxx,fbk;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private ToastShow toast;
	private SharedPreferences sp;
	private String url,content;
	private MyApplication myApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		back = (ImageView) findViewById(R.id.help_back);
		tv = (MyTextView) findViewById(R.id.help_content);
		sxx = (RelativeLayout) findViewById(R.id.help_sxx);
		fbk = (RelativeLayout) findViewById(R.id.help_fbk);
		toast = new ToastShow(this);
		mQueue =  Volley.newRequestQueue(this);
		myApplication = (MyApplication) this.getApplication();
		sp = getSharedPreferences("personal", MODE_PRIVATE);

		url = "http://api.shop.example/exchange/ruleInfo.do";
		// The request is sent only from here, so a screen opened offline stays without rule text
		// until it is created again.
		if (ifinternetCenect()) {
			SendPost();
		}
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Help.this.finish();
			}
		});
		sxx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Help.this, ReleasePic.class);
				startActivity(intent);
			}
		});
		fbk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Help.this, Release_Encyclopedia.class);
				startActivity(intent);
			}
		});
	
	}
	private void SendPost() {
		stringRequest = new StringRequest(Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// The "data" value's string form, with its outer brackets removed, is
							// parsed as a single JSON object, and its "ruleNote" becomes the
							// displayed text.
							Map<String, Object> map = GjsonUtil.toMap(response);
							String t = map.get("data").toString();	
							// strip the enclosing brackets of the data array
							t = t.substring(1, t.length()-1);
							map = GjsonUtil.json2Map(t);
							content = map.get("ruleNote").toString();
							tv.setText(content);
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
			protected Map<String, String> getParams()
					throws AuthFailureError {
				
				// The rule requested is chosen by ruleCode, added to the application's shared
				// parameter map.
				Map<String, String> map = myApplication.getMap();
				map.put("ruleCode", "gold_rule");
				return map;
			}

			@Override
			public RetryPolicy getRetryPolicy() {
				
				// 7-second timeout with one retry; the 1.0 backoff multiplier raises the retry's
				// timeout to 14 seconds.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7 * 1000,
						1,
						1.0f);
				return retryPolicy;
			}

		};
		mQueue.add(stringRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking is paired across onResume and onPause so each visible period of
		// the screen is counted.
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
        // Returns true only when an active network exists and is available; otherwise it shows the
        // offline toast and returns false.
        if (info != null && info.isAvailable()) {
           flag = true;
        }else {
           toast.toastShow("网络在开小差,请检查后重试");
           flag = false;
        }
        return flag;
    }
}
