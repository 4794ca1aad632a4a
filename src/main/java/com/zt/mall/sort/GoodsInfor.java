/*
 * Product detail screen that reads the goods id from the starting intent, posts it with any saved
 * login fields, and fills the name, prices, counters, an embedded web page and two grids from the
 * reply. The reply's itemId is kept so the buy button can open the trade SDK's item detail; until
 * a reply arrives it stays empty and buying does nothing. Tapping a related product starts another
 * copy of this screen with that product's id. A server message about a wrong username or password
 * wipes the stored login and sends the user to DengLu.
 */
package com.zt.mall.sort;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.globaltrade.detail.ItemDetailServiceImpl;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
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
import com.zt.mall.adapter.Goods_STAdapter;
import com.zt.mall.adapter.Goods_xgAdapter;
import com.zt.mall.baskpic.BaskMore;
import com.zt.mall.baskpic.ReleasePic;
import com.zt.mall.main.MyApplication;
import com.zt.mall.usercenter.DengLu;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商品详情
 */
public class GoodsInfor extends Activity implements View.OnClickListener {
	private ImageView back;//返回
	private TextView tv_name;//商品名称
	private TextView tv_price;//现价
	private TextView tv_yprice;//原价
	private TextView tv_from;//来源
	private TextView tv_seenum;//浏览次数
	private TextView tv_collectnum;//收藏次数
	private WebView webview;//商品详情
	private TextView tv_stmore;//更多晒图
	private TextView tv_iwantst;//我要晒图
	private MyGridView lv_st;//晒图
	private MyGridView gv_xg;//相关产品
	private Button nowbuy;//立即购买

	private Goods_STAdapter stAdapter;
	private Goods_xgAdapter xgAdapter;
	/**
	 * These lists back the two grids, and setDate clears and refills them before attaching new
	 * adapters.
	 */
	private List<Map<String, Object>> list_st = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> list_xg = new ArrayList<Map<String, Object>>();

	private Intent intent;
	private String goodsId = "";//商品id
	/**
	 * Stays empty until setDate fills it from the reply, and onClick skips the purchase while it
	 * is empty.
	 */
	private String itemId = "";//淘宝商品id
	private RequestQueue mQueue;
	private String url;
	private StringRequest stringRequest;
	private LoadingDialog fld;
	private SharedPreferences sp;
	private MyApplication myApplication;
	/**
	 * Credentials stay empty unless the stored state is "1", so a guest sends empty strings for
	 * all three.
	 */
	private String userId = "";
	private String userPwd = "";
	private String userType = "";
	private ToastShow toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goodsinfor);
		myApplication = (MyApplication) getApplication();
		url = "http://api.shop.example/goods/queryInfo.do";

		init();
		toast = new ToastShow(this);
		sp = getSharedPreferences("personal", Context.MODE_PRIVATE);
		if ("1".equals(sp.getString("state", "0"))) {
			userId = sp.getString("userId", "");
			userPwd = sp.getString("userPwd", "");
			userType = sp.getString("userType", "");
		}
		intent = getIntent();
		goodsId = intent.getStringExtra("id");

		mQueue = Volley.newRequestQueue(this);
		fld = new LoadingDialog(this, "加载中");
		webview.getSettings().setJavaScriptEnabled(true);
		// With no network, ifinternetCenect shows a toast and no request is made, so the layout
		// stays unfilled.
		if (ifinternetCenect()) {
			fld.show();
			GetDate();
		}
		gv_xg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Opens a fresh detail screen on top of this one, so Back returns to the current
				// product.
				Intent intent = new Intent(GoodsInfor.this, GoodsInfor.class);
				// Each related-product map must hold an "id" entry; arg2 indexes list_xg, the same
				// list the adapter shows.
				intent.putExtra("id", list_xg.get(arg2).get("id").toString());
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化控件和控件的监听
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.goodsinfor_back);
		tv_name = (TextView) findViewById(R.id.goodsinfor_goodsname);
		tv_price = (TextView) findViewById(R.id.goodsinfor_goodsprice);
		tv_yprice = (TextView) findViewById(R.id.goodsinfor_ygoodsprice);
		tv_from = (TextView) findViewById(R.id.goodsinfor_from);
		tv_seenum = (TextView) findViewById(R.id.goodsinfor_seenum);
		tv_collectnum = (TextView) findViewById(R.id.goodsinfor_collectnum);
		webview = (WebView) findViewById(R.id.goodsinfor_webView1);
		tv_stmore = (TextView) findViewById(R.id.goodsinfor_STmore);
		tv_iwantst = (TextView) findViewById(R.id.goodsinfor_IwantST);
		lv_st = (MyGridView) findViewById(R.id.goodsinfor_mylistview);
		gv_xg = (MyGridView) findViewById(R.id.goodsinfor_hlistview);
		nowbuy = (Button) findViewById(R.id.goodsinfor_nowbuy2);

		back.setOnClickListener(this);
		tv_stmore.setOnClickListener(this);
		tv_iwantst.setOnClickListener(this);
		nowbuy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goodsinfor_back://返回
			finish();
			break;
		case R.id.goodsinfor_STmore://更多晒图
			intent = new Intent(GoodsInfor.this, BaskMore.class);
			intent.putExtra("bz", "goodsinfor");
			intent.putExtra("goodsId", goodsId);
			startActivity(intent);
			break;
		case R.id.goodsinfor_IwantST://我要晒图
			// Login state is re-read from preferences at tap time, so a login finished in DengLu
			// after this screen opened is picked up here.
			if ("1".equals(sp.getString("state", "0"))) {
				intent = new Intent(GoodsInfor.this, ReleasePic.class);
			} else {
				intent = new Intent(GoodsInfor.this, DengLu.class);
				intent.putExtra("bz", "0002");
			}
			startActivity(intent);
			break;
		case R.id.goodsinfor_nowbuy2://立即购买
			// itemId is parsed as a long, so the server must send a numeric id; an empty id means
			// the detail has not loaded yet.
			if (!"".equals(itemId)) {
				new ItemDetailServiceImpl().showItemDetailByItemId(GoodsInfor.this, new TradeProcessCallback() {

					@Override
					public void onPaySuccess(String url) {
					}

					@Override
					public void onFailure(int code, String msg) {
						toast.toastShow(msg);
					}
				}, null, Long.parseLong(itemId), 0, null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取商品详情
	 */
	private void GetDate() {
		stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The dialog is dismissed first, so it closes even when parsing the reply fails
				// afterwards.
				fld.dismiss();
				try {
					// Replies are JSON with "result", plus "data" on success or "message" on
					// failure; "data" is parsed a second time from its string form.
					Map<String, Object> map = GjsonUtil.toMap(response);
					String result = map.get("result").toString();
					if ("success".equals(result)) {
						Map<String, Object> map1 = GjsonUtil.toMap(map.get("data").toString());
						setDate(map1);
					} else {
						String message = map.get("message").toString();
						// Any failure message containing this phrase is treated as a stale login:
						// preferences are cleared, state is reset to "0", and DengLu opens with
						// "exit" so a new login returns to Home.
						if (message.indexOf("用户名密码错误") != -1) {
							SharedPreferences.Editor editor = sp.edit();//储存基本信息
							editor.clear();//先清空原有信息
							editor.putString("state", "0");
							editor.commit();

							toast.toastShow3();
							intent = new Intent(GoodsInfor.this, DengLu.class);
							intent.putExtra("bz", "exit");
							startActivity(intent);
						} else {
							toast.toastShow(message);
						}
					}
				} catch (Exception e) {
					// Any exception, including one from calling toString on a missing key, is only
					// logged, and the screen keeps whatever it already showed.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				fld.dismiss();
				toast.toastShow("获取数据失败,请稍后重试");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Starts from the application's parameter map and adds the login fields and
				// goodsId on top of it.
				Map<String, String> map = myApplication.getMap();
				map.put("userType", userType);
				map.put("userId", userId);
				map.put("userPwd", userPwd);
				map.put("goodsId", goodsId);
				return map;
			}

			@Override
			public RetryPolicy getRetryPolicy() {
				// Uses a 7000 ms timeout, one retry and a backoff multiplier of 1.0, so the second
				// try also waits 7000 ms.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, 1, 1.0f);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 界面展示
	 */
	private void setDate(Map<String, Object> map) {
		// title, itemId, goodsUrl, filialList and goodsList are dereferenced with toString, so a
		// missing one throws and stops the fill; the other fields are concatenated and show "null"
		// when absent.
		tv_name.setText(map.get("title").toString());
		tv_price.setText("￥" + map.get("salePrice"));
		String price = "￥" + map.get("price");
		SpannableString sp_price = new SpannableString(price);
		// The span covers the whole string, so "￥99" is struck from index 0 to 3 and shows as a
		// crossed-out original price.
		sp_price.setSpan(new StrikethroughSpan(), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_yprice.setText(sp_price);
		tv_from.setText("来源:" + map.get("sourceName"));
		tv_seenum.setText("浏览:" + map.get("viewNumber") + "次");
		tv_collectnum.setText("收藏:" + map.get("collectNumber") + "次");
		itemId = map.get("itemId").toString();
		webview.loadUrl(map.get("goodsUrl").toString());

		list_st.clear();
		list_st.addAll(GjsonUtil.getInfoList(map.get("filialList").toString()));
		stAdapter = new Goods_STAdapter(GoodsInfor.this, list_st);
		lv_st.setAdapter(stAdapter);

		list_xg.clear();
		list_xg.addAll(GjsonUtil.getInfoList(map.get("goodsList").toString()));
		xgAdapter = new Goods_xgAdapter(GoodsInfor.this, list_xg);
		gv_xg.setAdapter(xgAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics sessions are paired, with onResume here and onPause below running once for
		// each visible period.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mQueue.cancelAll(this);
	}

	/**
	 * Returns false and shows a toast when there is no active network or it is unavailable, and
	 * callers start requests only on true.
	 */
	private Boolean ifinternetCenect() {
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable())
			return true;
		else {
			toast.toastShow("网络在开小差,请检查后重试");
			return false;
		}
	}
}
