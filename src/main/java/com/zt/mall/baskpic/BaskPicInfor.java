package com.zt.mall.baskpic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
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
import com.zt.mall.main.MyApplication;
import com.zt.mall.usercenter.DengLu;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.MyTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 晒图详情
 */
public class BaskPicInfor extends Activity implements View.OnClickListener {
	private ImageView back;
	private Button bt_IwantS;
	private ListView listview;
	private View headView;
	private MyTextView tv_biaoti, tv_username, tv_time, tv_seenum, tv_content;
	private Intent intent;
	private ToastShow toast;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private MyApplication myApplication;
	private SharedPreferences sp;
	/**
	 * Read once in onCreate and never refreshed. Only the value 1 lets the share button open
	 * ReleasePic.
	 */
	private int loginstate;
	private String url, filialId = "";
	private LoadingDialog loadingDialog;
	private ImageLoader mImageLoader;
	// 晒图的图片
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private PicAdapter adapter;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baskpicinfor);
		// The loader is fetched before MyApplication.initImageLoader runs. This works because
		// getInstance returns the same singleton that the later init call configures.
		mImageLoader = ImageLoader.getInstance();
		init();
		toast = new ToastShow(BaskPicInfor.this);
		mQueue = Volley.newRequestQueue(this);
		myApplication = (MyApplication) getApplication();
		MyApplication.initImageLoader();
		url = "http://api.shop.example/filial/queryInfo.do";
		loadingDialog = new LoadingDialog(BaskPicInfor.this, "加载中");
		filialId = getIntent().getStringExtra("filialId");
		sp = getSharedPreferences("personal", Context.MODE_PRIVATE);
		// A missing state key falls back to "0", so the user is treated as not logged in.
		loginstate = Integer.parseInt(sp.getString("state", "0"));
		// Images show a stub while loading and a placeholder for empty or failed URIs. They skip
		// the memory cache but are cached on disk, and they are decoded subsampled in RGB_565 to
		// reduce bitmap memory.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.picmoren2)
		.showImageForEmptyUri(R.drawable.picmoren)
		.showImageOnFail(R.drawable.picmoren)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		adapter = new PicAdapter();
		// The header is added before setAdapter because older ListView versions refuse
		// addHeaderView once an adapter is set. The header takes position 0 and the picture rows
		// follow it.
		listview.addHeaderView(headView);
		listview.setAdapter(adapter);
		// With no active network, only a toast appears and no request is sent, so the header stays
		// empty.
		if (ifinternetCenect()) {
			loadingDialog.show();
			SendPost();
		}
	}

	private void init() {
		back = (ImageView) findViewById(R.id.baskpicinfor_back);
		bt_IwantS = (Button) findViewById(R.id.baskpicinfor_IwantS);
		listview = (ListView) findViewById(R.id.baskpicinfor_mylistview);
		headView = getLayoutInflater().inflate(R.layout.baskpicinforhead, null);
		tv_biaoti = (MyTextView) headView.findViewById(R.id.baskpicinfor_biaoti);
		tv_username = (MyTextView) headView.findViewById(R.id.baskpicinfor_username);
		tv_time = (MyTextView) headView.findViewById(R.id.baskpicinfor_time);
		tv_seenum = (MyTextView) headView.findViewById(R.id.baskpicinfor_seenum);
		tv_content = (MyTextView) headView.findViewById(R.id.baskpicinfor_content);
		back.setOnClickListener(this);
		bt_IwantS.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baskpicinfor_back:
			finish();
			break;
		// 我也要晒
		case R.id.baskpicinfor_IwantS:
			if (loginstate == 1) {
				intent = new Intent(BaskPicInfor.this, ReleasePic.class);
				startActivity(intent);
			} else {
				intent = new Intent(BaskPicInfor.this, DengLu.class);
				intent.putExtra("bz", "0002");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取晒图详情
	 */
	private void SendPost() {
		// The response is a JSON envelope whose result must equal "success". Its data field is
		// parsed a second time into the map of detail fields. A missing key or a parse error
		// throws inside the try and is only logged, but the dialog is still dismissed after the
		// catch.
		stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Map<String, Object> map = GjsonUtil.toMap(response);
							if ("success".equals(map.get("result").toString())) {
								map = GjsonUtil.toMap(map.get("data").toString());
								tv_biaoti.setText(map.get("title").toString());
								// An author that is null or an empty string shows the anonymous
								// label instead.
								if (map.get("author") != null && !"".equals(map.get("author"))) {
									tv_username.setText(map.get("author").toString());
								} else {
									tv_username.setText("匿名");
								}
								String time = map.get("dateTime").toString();
								// The last two characters of dateTime are dropped: a 21-character
								// value shows its first 19 characters. A value shorter than two
								// characters throws, which skips the remaining fields.
								tv_time.setText(time.substring(0, time.length() - 2));
								tv_seenum.setText("浏览：" + map.get("viewNumber").toString() + "次");
								tv_content.setText(map.get("content").toString());
								// The list is cleared and refilled in place because PicAdapter
								// reads this same field. notifyDataSetChanged then redraws the
								// rows.
								list.clear();
								list.addAll(GjsonUtil.json2List(map.get("filialImg").toString()));
								adapter.notifyDataSetChanged();
							} else {
								toast.toastShow(map.get("message").toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						loadingDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						toast.toastShow("获取数据失败,请稍后重试");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it builds the POST body. It takes a fresh map from
				// MyApplication and adds filialId to it.
				Map<String, String> map = myApplication.getMap();
				map.put("filialId", filialId);
				return map;
			}

			@Override
			public RetryPolicy getRetryPolicy() {
				// The first attempt times out after 7000 ms and one retry is allowed. With a
				// backoff multiplier of 1.0, the timeout grows by itself, so the retry waits 14000
				// ms.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, 1, 1.0f);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 图片列表, 一行一张
	 */
	class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only inflation is skipped for recycled rows. The image view is looked up again on
			// every bind.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.baskpicinfor_listview_item, parent, false);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.baskpicinfor_listview_item_pic);
			// imgUrl is a path relative to the server root and is appended to the fixed base
			// address. A row whose map lacks imgUrl throws here.
			mImageLoader.displayImage("http://api.shop.example" + list.get(position).get("imgUrl").toString(), iv, options);
			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause to be called in matching pairs, one
		// for each resume of this activity.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 判断网络是否可用
	private Boolean ifinternetCenect() {
		// Returns false and shows a toast when there is no active network or it is not available.
		// The caller then skips the request.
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
