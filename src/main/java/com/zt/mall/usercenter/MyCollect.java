/*
 * Shows the user's collected items in one pull-to-refresh list with three tabs: goods, filial
 * posts and lore entries. A tab click or pull-down refresh clears that tab's accumulated list,
 * sets page to 1 and posts a query built from credentials stored in the "personal" preferences; a
 * pull-up raises page by one and posts again. Each response is parsed into a one-page buffer,
 * appended to the accumulated list, and shown through an adapter that is created on page 1 and
 * only notified on later pages. tabIndex decides which list item clicks, refreshes and load-more
 * use, and all three tabs share the same page counter and allNumber field. A reply whose message
 * holds the credential-error text clears the stored preferences and starts DengLu.
 */
package com.zt.mall.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.calvonix.xiaobao.R;
import com.zt.mall.adapter.GoodsListAdapter;
import com.zt.mall.adapter.MyPublish_SXXAdapter;
import com.zt.mall.adapter.MyPublish_XBKAdapter;
import com.zt.mall.baskpic.BaskPicInfor;
import com.zt.mall.encyclopedia.Encyclopedia_infor;
import com.zt.mall.main.MyApplication;
import com.zt.mall.sort.GoodsInfor;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.MyTextView;
import com.zt.mall.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description 我的收藏
 *
 */
public class MyCollect extends Activity implements XListView.IXListViewListener {
	/**
	 * Each tab has a pair of lists. The unsuffixed list gathers every loaded page and backs the
	 * adapter. The list ending in 1 holds only the latest page parsed from a response, before that
	 * page is appended.
	 */
	private List<Map<String, Object>> listxx = new ArrayList<Map<String, Object>>(), listxx1 = new ArrayList<Map<String, Object>>(),
			listbk = new ArrayList<Map<String, Object>>(), listbk1 = new ArrayList<Map<String, Object>>(),
			listsp = new ArrayList<Map<String, Object>>(), listsp1 = new ArrayList<Map<String, Object>>();

	private ImageView back;
	/**
	 * allNumber keeps the total from the latest successful response of whichever tab loaded last.
	 * The three URLs are set in onCreate, and the credential fields are read there from
	 * preferences.
	 */
	private String allNumber, userId = "", userPwd = "",  xbk_url, sxx_url, goods_url, userType = "";
	/**
	 * tabIndex is 0 for goods, 1 for filial posts and 2 for lore. page is one counter shared by
	 * all tabs, so each tab switch or refresh sets it back to 1.
	 */
	private int tabIndex = 0, page = 1;
	private XListView listview;
	private Intent intent;
	private SharedPreferences preferences;
	private RequestQueue mQueue;
	private MyPublish_XBKAdapter bkAdapter;
	private MyPublish_SXXAdapter xxAdapter; // 晒孝心Adapter
	private GoodsListAdapter spAdapter;
	/**
	 * Holds only the most recently built request; each load overwrites it just before adding it to
	 * the queue.
	 */
	private StringRequest stringRequest;
	private ToastShow toast;
	private RelativeLayout rl_sp, rl_xx, rl_bk;
	private MyTextView tv_sp, tv_xx, tv_bk;
	private ImageLoader mImageLoader = ImageLoader.getInstance(); // 图片下载
	private MyApplication myApplication;
	private LoadingDialog loadingDialog;
	/**
	 * Built in onCreate and passed only to the goods adapter; the other two adapters are built
	 * without it.
	 */
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mycollect);
		// init looks up the views, so it must come before setDividerHeight below and before
		// DoClick at the end.
		init();
		// Created before the connectivity check, because ifinternetCenect shows a toast when the
		// device is offline.
		toast = new ToastShow(MyCollect.this);
		mQueue = Volley.newRequestQueue(this);
		myApplication = (MyApplication) getApplication();
		goods_url = "http://api.shop.example/goods/queryList.do";
		sxx_url = "http://api.shop.example/filial/queryList.do";
		xbk_url = "http://api.shop.example/lore/queryList.do";
		// Missing keys read as empty strings, and those empty strings are then sent unchanged as
		// request parameters.
		preferences = getSharedPreferences("personal", Context.MODE_PRIVATE);
		userId = preferences.getString("userId", "");
		userPwd = preferences.getString("userPwd", "");
		userType = preferences.getString("userType", "");
		listview.setDividerHeight(0);

		/** 加载中。。。 */
		loadingDialog = new LoadingDialog(MyCollect.this, "加载中");

		/** 进入的时候再初始化options参数 */
		MyApplication.initImageLoader();
		// An empty URI and a failed load both fall back to the same placeholder drawable. Images
		// are cached in memory and downsampled by powers of two.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.picmoren).showImageOnFail(R.drawable.picmoren)
				.resetViewBeforeLoading(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).handler(new Handler()).build();

		// The first screen is the goods tab at page 1; when offline nothing loads and only the
		// toast appears.
		if (ifinternetCenect()) {
			loadingDialog.show();
			getDatesp();
		}

		DoClick();

	}

	/***
	 * 初始化控件
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.mycollect_back);
		rl_sp = (RelativeLayout) findViewById(R.id.mycollect_rl_sp);
		tv_sp = (MyTextView) findViewById(R.id.mycollect_sp);
		rl_xx = (RelativeLayout) findViewById(R.id.mycollect_rl_xx);
		tv_xx = (MyTextView) findViewById(R.id.mycollect_xx);
		rl_bk = (RelativeLayout) findViewById(R.id.mycollect_rl_bk);
		tv_bk = (MyTextView) findViewById(R.id.mycollect_bk);
		listview = (XListView) findViewById(R.id.mycollect_listview);

		// Enables pull-up loading; with the listener set on the next line, pull gestures reach
		// onRefresh and onLoadMore.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
	}

	/***
	 * 控件点击事件
	 */
	private void DoClick() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rl_sp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tab handler turns the other two labels back to their plain names, which
				// drops any count they showed. It then clears its own list and restarts at page 1
				// before loading.
				tabIndex = 0;
				tv_sp.setTextColor(getResources().getColor(R.color.red));
				tv_xx.setText("晒孝心");
				tv_xx.setTextColor(getResources().getColor(R.color.zise66));
				tv_bk.setText("孝百科");
				tv_bk.setTextColor(getResources().getColor(R.color.zise66));

				listsp.clear();
				page = 1;
				// Unlike pull-down refresh, tab clicks show the loading dialog and do not check
				// connectivity first.
				loadingDialog.show();
				getDatesp();
			}
		});

		rl_xx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabIndex = 1;
				tv_sp.setTextColor(getResources().getColor(R.color.zise66));
				tv_sp.setText("商品");
				tv_xx.setTextColor(getResources().getColor(R.color.red));
				tv_bk.setText("孝百科");
				tv_bk.setTextColor(getResources().getColor(R.color.zise66));

				listxx.clear();
				page = 1;
				loadingDialog.show();
				getDateXX();
			}
		});

		rl_bk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabIndex = 2;
				tv_sp.setText("商品");
				tv_sp.setTextColor(getResources().getColor(R.color.zise66));
				tv_xx.setText("晒孝心");
				tv_xx.setTextColor(getResources().getColor(R.color.zise66));
				tv_bk.setTextColor(getResources().getColor(R.color.red));

				listbk.clear();
				page = 1;
				loadingDialog.show();
				getDateBK();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is reduced by one before indexing the active tab's list, so
				// position 1 maps to index 0. The row's "id" value is passed under the extra key
				// each detail screen reads.
				if (tabIndex == 0) {

					Intent intent = new Intent(MyCollect.this, GoodsInfor.class);
					intent.putExtra("id", listsp.get(position - 1).get("id").toString());
					startActivity(intent);

				} else if (tabIndex == 1) {
					Intent intent = new Intent(MyCollect.this, BaskPicInfor.class);
					intent.putExtra("filialId", listxx.get(position - 1).get("id").toString());
					startActivity(intent);

				} else if (tabIndex == 2) {
					Intent intent = new Intent(MyCollect.this, Encyclopedia_infor.class);
					intent.putExtra("loreId", listbk.get(position - 1).get("id").toString());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 我的收藏中商品
	 */
	private void getDatesp() {
		// Posts the goods query. The response is appended to listsp, and the shared page value
		// decides whether a new adapter is set or the existing one is notified.
		stringRequest = new StringRequest(Request.Method.POST, goods_url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				listsp1.clear();
				try {
					// The response must be a JSON object whose "result" equals "success". Its
					// "data" value is parsed again as a map holding "allNumber" and the item
					// array. A missing key throws on toString and ends in the catch below.
					Map<String, Object> map = GjsonUtil.toMap(response);
					String result = map.get("result").toString();
					if ("success".equals(result)) {
						String data = map.get("data").toString();
						Map<String, Object> map1 = GjsonUtil.toMap(data);
						allNumber = map1.get("allNumber").toString();
						listsp1 = GjsonUtil.getInfoList(map1.get("goodsList").toString());

						// Example: an allNumber of "12" gives the label 商品(12). This label turns
						// red and the other two go back to grey plain names.
						tv_sp.setText("商品" + "(" + allNumber + ")");
						tv_sp.setTextColor(getResources().getColor(R.color.red));
						tv_xx.setText("晒孝心");
						tv_xx.setTextColor(getResources().getColor(R.color.zise66));
						tv_bk.setText("孝百科");
						tv_bk.setTextColor(getResources().getColor(R.color.zise66));

						// Appending happens before the page check, so a refresh depends on the
						// caller having cleared listsp already; otherwise rows would repeat.
						listsp.addAll(listsp1);
						onLoad();
						// On page 1 a new adapter is set even when the list is empty, so rows from
						// another tab disappear. toastShow2 is shown only in the empty case.
						if (page == 1) {
							if (listsp.size() == 0) {
								spAdapter = new GoodsListAdapter(MyCollect.this, listsp, mImageLoader, options);
								listview.setAdapter(spAdapter);
								toast.toastShow2();
							} else {
								spAdapter = new GoodsListAdapter(MyCollect.this, listsp, mImageLoader, options);
								listview.setAdapter(spAdapter);
							}
						} else// 加载更多数据
							spAdapter.notifyDataSetChanged();

						loadingDialog.dismiss();
					} else {
						loadingDialog.dismiss();
						String message = map.get("message").toString();
						// A message holding the credential-error text wipes all stored preferences
						// and keeps only state "0". It then starts DengLu with extra bz set to
						// "exit". Any other message is shown as a toast.
						if (message.indexOf("用户名密码错误") != -1) {
							SharedPreferences.Editor editor = preferences.edit();
							editor.clear();
							editor.putString("state", "0");
							editor.commit();
							toast.toastShow3();

							intent = new Intent(MyCollect.this, DengLu.class);
							intent.putExtra("bz", "exit");
							startActivity(intent);
						} else
							toast.toastShow(message);
					}
				} catch (Exception e) {
					// Any parse or missing-key failure is only printed; the list and the loading
					// dialog keep their current state.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the pull indicators stop and the page counter keeps its
				// current value.
				onLoad();
				loadingDialog.dismiss();
				toast.toastShow("获取数据失败,请稍后重试");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Starts from the map returned by the application and adds this query's fields.
				// Volley calls getParams when it builds the body, so page holds the counter's
				// value at send time.
				Map<String, String> map = myApplication.getMap();
				map.put("queryType", "2");
				map.put("userType", userType);
				map.put("userId", userId);
				map.put("userPwd", userPwd);
				map.put("userRelativeId", "");
				map.put("relativeType", "");
				map.put("themeCode", "");
				map.put("goodsType", "");
				map.put("keyWord", "");
				map.put("loreId", "");
				map.put("sortType", "");
				map.put("page", page + "");
				return map;
			}

			@Override
			public RetryPolicy getRetryPolicy() {
				// Each attempt times out after 7000 ms, with Volley's default retry count and
				// backoff multiplier.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 我的收藏中晒孝心
	 */
	private void getDateXX() {
		// Follows the goods flow for filial posts, but on success it changes only its own label
		// text and leaves the other labels as they are.
		stringRequest = new StringRequest(Request.Method.POST, sxx_url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				listxx1.clear();
				try {
					Map<String, Object> map = GjsonUtil.toMap(response);
					String result = map.get("result").toString();
					if ("success".equals(result)) {
						String data = map.get("data").toString();
						Map<String, Object> map1 = GjsonUtil.toMap(data);
						allNumber = map1.get("allNumber").toString();
						String xx = map1.get("filialList").toString();
						// An empty list string is replaced by "[]", so getInfoList parses an empty
						// array rather than an empty string.
						if (xx == null || "".equals(xx))
							xx = "[]";
						tv_xx.setText("晒孝心" + "(" + allNumber + ")");
						listxx1 = GjsonUtil.getInfoList(xx);
						listxx.addAll(listxx1);
						onLoad();
						if (page == 1) {
							if (listxx.size() == 0) {
								xxAdapter = new MyPublish_SXXAdapter(MyCollect.this, listxx, mImageLoader);
								listview.setAdapter(xxAdapter);
								toast.toastShow2();
							} else {
								xxAdapter = new MyPublish_SXXAdapter(MyCollect.this, listxx, mImageLoader);
								listview.setAdapter(xxAdapter);
							}
						} else// 加载更多数据
							xxAdapter.notifyDataSetChanged();
						loadingDialog.dismiss();
					} else {
						// Unlike the goods query, a non-success result still binds a new adapter
						// over the current listxx and stops the pull indicators.
						onLoad();
						xxAdapter = new MyPublish_SXXAdapter(MyCollect.this, listxx, mImageLoader);
						listview.setAdapter(xxAdapter);
						loadingDialog.dismiss();
						String message = map.get("message").toString();
						if (message.indexOf("用户名密码错误") != -1) {
							SharedPreferences.Editor editor = preferences.edit();
							editor.clear();
							editor.putString("state", "0");
							editor.commit();
							toast.toastShow3();

							intent = new Intent(MyCollect.this, DengLu.class);
							intent.putExtra("bz", "exit");
							startActivity(intent);
						} else
							toast.toastShow(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onLoad();
				loadingDialog.dismiss();
				toast.toastShow("获取数据失败,请稍后重试");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = myApplication.getMap();
				// Unlike the goods query, this request sends userId but not the password or the
				// user type.
				map.put("queryType", "3");
				map.put("goodsId", "");
				map.put("userId", userId);
				map.put("sortType", "");
				map.put("page", page + "");
				return map;
			}

			@Override
			public RetryPolicy getRetryPolicy() {
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
	}

	/*
	 * 获取孝百科
	 */
	private void getDateBK() {
		// Posts the lore query, following the filial flow with the "loreList" array and an adapter
		// built with the fixed argument "2".
		stringRequest = new StringRequest(Request.Method.POST, xbk_url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				listbk1.clear();
				try {
					Map<String, Object> map = GjsonUtil.toMap(response);
					String result = map.get("result").toString();
					if ("success".equals(result)) {
						String data = map.get("data").toString();
						Map<String, Object> map1 = GjsonUtil.toMap(data);
						allNumber = map1.get("allNumber").toString();
						String bk = map1.get("loreList").toString();
						// As in the filial query, an empty array string becomes "[]" before it is
						// parsed.
						if (bk == null || "".equals(bk))
							bk = "[]";
						tv_bk.setText("孝百科" + "(" + allNumber + ")");
						listbk1 = GjsonUtil.getInfoList(bk);
						listbk.addAll(listbk1);
						onLoad();
						if (page == 1) {
							if (listbk.size() == 0) {
								bkAdapter = new MyPublish_XBKAdapter(MyCollect.this, listbk, "2");
								listview.setAdapter(bkAdapter);
								toast.toastShow2();
							} else {
								bkAdapter = new MyPublish_XBKAdapter(MyCollect.this, listbk, "2");
								listview.setAdapter(bkAdapter);
							}
						} else// 加载更多数据
							bkAdapter.notifyDataSetChanged();
						loadingDialog.dismiss();
					} else {
						onLoad();
						bkAdapter = new MyPublish_XBKAdapter(MyCollect.this, listbk, "2");
						listview.setAdapter(bkAdapter);
						loadingDialog.dismiss();
						String message = map.get("message").toString();
						if (message.indexOf("用户名密码错误") != -1) {
							SharedPreferences.Editor editor = preferences.edit();
							editor.clear();
							editor.putString("state", "0");
							editor.commit();
							toast.toastShow3();

							intent = new Intent(MyCollect.this, DengLu.class);
							intent.putExtra("bz", "exit");
							startActivity(intent);
						} else
							toast.toastShow(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onLoad();
				loadingDialog.dismiss();
				toast.toastShow("获取数据失败,请稍后重试");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = myApplication.getMap();
				map.put("queryType", "2");
				map.put("loreTypeId", "");
				map.put("keyWord", "");
				map.put("userId", userId);
				map.put("sortType", "");
				map.put("page", page + "");
				return map;
			}

			@Override
			public RetryPolicy getRetryPolicy() {
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Reports this activity's resume to the analytics SDK; onPause below reports the matching
		// pause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// Pull-down refresh reloads only the active tab from page 1 and does not show the loading
		// dialog.
		if (ifinternetCenect()) {
			if (tabIndex == 0) {
				listsp.clear();
				page = 1;
				getDatesp();
			} else if (tabIndex == 1) {
				listxx.clear();
				page = 1;
				getDateXX();
			} else if (tabIndex == 2) {
				listbk.clear();
				page = 1;
				getDateBK();
			}
		}
	}

	/** 上拉加载 */
	@Override
	public void onLoadMore() {
		// Each pull-up raises the shared page by one and requests the next page of the active tab.
		// Example: after the first load page is 1, and one pull-up asks for page 2. A failed
		// request leaves page at its raised value.
		if (ifinternetCenect()) {
			if (tabIndex == 0) {
				page++;
				getDatesp();
			} else if (tabIndex == 1) {
				page++;
				getDateXX();
			} else if (tabIndex == 2) {
				page++;
				getDateBK();
			}
		}

	}

	private void onLoad() {
		// hh is the 12-hour field, so a time of 14:05 shows as 02:05 with no AM/PM marker.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = sDateFormat.format(curDate);
		// Runs after responses and network errors to stop both pull indicators and stamp the
		// refresh time.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(str);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the queued requests whose tag is this activity.
		mQueue.cancelAll(this);
	}

	/** 判断是否联网 */
	private Boolean ifinternetCenect() {
		// Returns true only when an active network exists and reports itself available. Otherwise
		// it shows a toast and returns false, and callers then skip loading.
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable())
			return true;
		toast.toastShow("网络在开小差,请检查后重试");
		return false;
	}
}
