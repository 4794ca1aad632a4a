/*
 * Shows a paged, pull-to-refresh list of shared photo posts, filtered by one product or by one
 * author depending on the "bz" extra, and sortable by publish time, view count or collection
 * count. onCreate wires the views, reads the filter and login state, then sends the first POST.
 * Each sort tap, refresh or load-more changes the shared page, sortType and list state before
 * calling SendPost again. Each response appends its rows to list. The adapter is rebuilt when list
 * holds only the new rows, and otherwise just notified. Tapping a row opens the detail screen with
 * that post's id.
 */
package com.zt.mall.baskpic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.calvonix.xiaobao.R;
import com.zt.mall.adapter.BaskPicListAdapter;
import com.zt.mall.main.MyApplication;
import com.zt.mall.usercenter.DengLu;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 晒图详情列表
 *
 */
public class BaskMore extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	private RelativeLayout rl_fbtime, rl_seenum, rl_collect;
	private ImageView back, submit;
	private TextView tv_fbtime, tv_seenum, tv_collect;
	private Intent intent;
	private ToastShow toast;
	private RequestQueue mQueue;
	private XListView listview;
	/**
	 * Created in SendPost on the first successful page, so it is null until then; callers check
	 * for null before notifying it.
	 */
	BaskPicListAdapter adapter;
	private String url, str;
	private StringRequest stringRequest;
	private MyApplication myApplication;
	private SharedPreferences sp;
	private int loginstate;
	/**
	 * Rows from every loaded page, in order; this is the adapter's backing list, while list1 holds
	 * only the rows of the latest response.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
	// 1发布时间，2查看次数，3收藏次数
	private String sortType = "1";
	/**
	 * Page number sent with each request: reset to 1 on a sort change or refresh, and incremented
	 * by onLoadMore.
	 */
	private int page = 1;
	/**
	 * allnub keeps the server's "allNumber" value. Only one of userId and goodsId is filled,
	 * chosen by bz; queryType is "2" for a product or "5" for an author.
	 */
	private String allnub = "0", userId = "", goodsId = "", bz = "",
			queryType = "";
	private LoadingDialog loadingDialog;
	private ImageLoader mImageLoader;
	private RelativeLayout rl_tx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baskpic);
		mImageLoader = ImageLoader.getInstance();
		init();
		toast = new ToastShow(BaskMore.this);
		rl_tx.setVisibility(View.GONE);
		back.setVisibility(View.VISIBLE);
		mQueue = Volley.newRequestQueue(this);
		myApplication = (MyApplication) getApplication();
		MyApplication.initImageLoader();
		url = "http://api.shop.example/filial/queryList.do";
		loadingDialog = new LoadingDialog(BaskMore.this, "加载中");
		intent = getIntent();
		bz = intent.getStringExtra("bz");
		sp = getSharedPreferences("personal", Context.MODE_PRIVATE);
		// The login state is stored as a string in the "personal" preferences and read only here;
		// onClick treats 1 as logged in.
		loginstate = Integer.parseInt(sp.getString("state", "0"));
		// If bz matches neither value, queryType and both ids stay empty strings and are still
		// sent with the request.
		if ("goodsinfor".equals(bz)) {
			goodsId = intent.getStringExtra("goodsId");
			queryType = "2";
		} else if ("baskpic".equals(bz)) {
			userId = intent.getStringExtra("authorId");
			queryType = "5";
		}

		// Suspends image loading while the list scrolls or flings.
		listview.setOnScrollListener(new PauseOnScrollListener(mImageLoader,
				true, true));
		// Without a network connection the check shows its own toast, no request is sent and the
		// list stays empty.
		if (ifinternetCenect()) {
			loadingDialog.show();
			SendPost();
		}
		listview.setVerticalScrollBarEnabled(false);
		listview.setOnItemClickListener(new ItemClickListener());
	}

	// 初始化
	private void init() {
		back = (ImageView) findViewById(R.id.baskpic_back);
		submit = (ImageView) findViewById(R.id.baskpic_submit);
		rl_fbtime = (RelativeLayout) findViewById(R.id.baskpic_fbtime);
		rl_seenum = (RelativeLayout) findViewById(R.id.baskpic_seenum);
		rl_collect = (RelativeLayout) findViewById(R.id.baskpic_collect);
		tv_fbtime = (TextView) findViewById(R.id.baskpic_fbtime_tv);
		tv_seenum = (TextView) findViewById(R.id.baskpic_seenum_tv);
		tv_collect = (TextView) findViewById(R.id.baskpic_collect_tv);
		listview = (XListView) findViewById(R.id.baskpic_listview);
		rl_tx = (RelativeLayout) findViewById(R.id.baskpic_rl_ts);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		rl_fbtime.setOnClickListener(this);
		rl_seenum.setOnClickListener(this);
		rl_collect.setOnClickListener(this);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);

	}

	/**
	 * listview item点击事件处理
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent(BaskMore.this, BaskPicInfor.class);
			// The click position is shifted down by one to index list, so position 1 maps to
			// list.get(0).
			intent.putExtra("filialId", list.get(arg2 - 1).get("id").toString());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 发布晒图按钮
		case R.id.baskpic_submit:
			// A user who is not logged in is sent to the login screen with bz "0002" instead of
			// the upload screen.
			if (loginstate == 1) {
				intent = new Intent(BaskMore.this, ReleasePic.class);
				startActivity(intent);
			} else {
				intent = new Intent(BaskMore.this, DengLu.class);
				intent.putExtra("bz", "0002");
				startActivity(intent);
			}
			break;
		// 退出页面
		case R.id.baskpic_back:
			this.finish();
			break;
		// 按发布时间排序
		case R.id.baskpic_fbtime:
			// Each sort branch resets to page 1 and empties list before fetching, so the response
			// takes the new-adapter path in SendPost.
			sortType = "1";
			tv_fbtime.setTextColor(getResources().getColor(R.color.red));
			tv_seenum.setTextColor(getResources().getColor(R.color.zise66));
			tv_collect.setTextColor(getResources().getColor(R.color.zise66));
			page = 1;
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (ifinternetCenect()) {
				loadingDialog.show();
				SendPost();
			}
			break;
		// 按查看次数排序
		case R.id.baskpic_seenum:
			sortType = "2";
			tv_fbtime.setTextColor(getResources().getColor(R.color.zise66));
			tv_seenum.setTextColor(getResources().getColor(R.color.red));
			tv_collect.setTextColor(getResources().getColor(R.color.zise66));
			page = 1;
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (ifinternetCenect()) {
				loadingDialog.show();
				SendPost();
			}
			break;
		// 按收藏次数排序
		case R.id.baskpic_collect:
			sortType = "3";
			tv_fbtime.setTextColor(getResources().getColor(R.color.zise66));
			tv_seenum.setTextColor(getResources().getColor(R.color.zise66));
			tv_collect.setTextColor(getResources().getColor(R.color.red));
			page = 1;
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (ifinternetCenect()) {
				loadingDialog.show();
				SendPost();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加载商品晒图列表
	 */
	private void SendPost() {
		stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							list1.clear();
							Map<String, Object> map = GjsonUtil
									.toMap(response);
							// The outer map carries result, message and data; data is itself
							// parsed again to get allNumber and filialList.
							str = map.get("result").toString();
							if ("success".equals(str)) {
								str = map.get("data").toString();
								map = GjsonUtil.toMap(str);
								allnub = map.get("allNumber").toString();
								str = map.get("filialList").toString();
								// An empty post list is turned into "[]" so getInfoList gets valid
								// JSON.
								if (str == null || "".equals(str)) {
									str = "[]";
								}
								list1 = GjsonUtil.getInfoList(str);
								list.addAll(list1);
								// Equal sizes mean list was empty before this page, so a fresh
								// adapter is set. For example, page 1 with 10 rows gives 10 == 10.
								// Page 2 with 10 more rows gives 20 vs 10, so the existing adapter
								// is only notified.
								if (list.size() == list1.size()) {
									onLoad();
									adapter = new BaskPicListAdapter(
											BaskMore.this, list, bz,
											mImageLoader);
									listview.setAdapter(adapter);
								} else {
									onLoad();
									adapter.notifyDataSetChanged();
								}
								loadingDialog.dismiss();
							} else {
								onLoad();
								loadingDialog.dismiss();
								toast.toastShow(map.get("message").toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
							onLoad();
							loadingDialog.dismiss();
							toast.toastShow("获取数据失败,请稍后重试");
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
				// Starts from the map returned by the application and adds the query fields; the
				// page number is sent as a decimal string.
				Map<String, String> map = myApplication.getMap();
				// 查询方式(2按商品,5按用户)
				map.put("queryType", queryType);
				// 商品id
				map.put("goodsId", goodsId);
				// 用户id
				map.put("userId", userId);
				// 1发布时间，2查看次数，3收藏次数
				map.put("sortType", sortType);
				// 页数
				map.put("page", page + "");
				return map;
			}

			// Each attempt times out after 7 seconds, using Volley's default retry count and
			// backoff multiplier.
			public com.android.volley.RetryPolicy getRetryPolicy() {
				com.android.volley.RetryPolicy retryPolicy = new DefaultRetryPolicy(
						7000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from page 1 with the current sort and filter. Clearing the list
		// first makes the response rebuild the adapter.
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		page = 1;
		SendPost();
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request, and the response rows are appended after
		// the ones already shown.
		page++;
		SendPost();
	}

	/**
	 * Ends both the refresh and load-more states and stamps the refresh time. The "hh" pattern
	 * gives a 12-hour clock with no AM/PM marker.
	 */
	private void onLoad() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String date = sDateFormat.format(curDate);
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(date);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Volley's cancelAll(tag) drops pending requests whose tag equals this activity.
		mQueue.cancelAll(this);
	}

	// 判断网络是否可用
	private Boolean ifinternetCenect() {
		// Returns true only when an active network is available; otherwise it shows the offline
		// toast itself, so callers just skip the request.
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		Boolean p = false;
		if (info != null && info.isAvailable()) {
			p = true;
		} else {
			p = false;
			toast.toastShow("网络在开小差,请检查后重试");
		}
		return p;
	}
}
