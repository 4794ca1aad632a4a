/*
 * Shows a paged list of goods from one POST endpoint, as a grid or a list, and lets the user
 * re-sort it, search by keyword or switch layout. onCreate reads the category filters and keyword
 * from the launching Intent and the login fields from the "personal" preferences, then sends the
 * first request. Every new query sets page to 1 and clears list before calling GetDate (filtered)
 * or GetAllDate (unfiltered, sortType 5), while pull-up loading increments page and appends. Each
 * response is merged into the shared list and shown through the adapter for the mode held in bz.
 */
package com.zt.mall.sort;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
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
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.calvonix.xiaobao.R;
import com.zt.mall.adapter.GoodsListAdapter;
import com.zt.mall.adapter.HomePageGAdapter;
import com.zt.mall.main.Home;
import com.zt.mall.main.MyApplication;
import com.zt.mall.utils.DataCleanManager;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.MyGridView;
import com.zt.mall.view.MyTextView;
import com.zt.mall.view.PullToRefreshView;
import com.zt.mall.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 分类的商品列表
 */
public class Goodslist extends Activity implements View.OnClickListener,XListView.IXListViewListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	/**
	 * Grid mode view; it sits inside mPullToRefreshView, which drives onHeaderRefresh and
	 * onFooterRefresh.
	 */
	private MyGridView mPullGridView;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * List mode view; its own pull handling calls onRefresh and onLoadMore, and item positions in
	 * it are read one lower than in list.
	 */
	private XListView mPullListView;
	
	private HomePageGAdapter adapter;//网格模式
	private GoodsListAdapter LAdapter;//列表模式
	
	private ImageView back;//返回
	private ImageView sousou;//搜索
	private ImageView iv_switch;//转换（网格and列表）
	private RelativeLayout rl_fbtime;//发布时间
	private MyTextView tv_fbtime;//--
	private RelativeLayout rl_goodsprice;//商品价格
	private MyTextView tv_goodsprice;//--
	private ImageView siv_goodsprice;//--
	private ImageView xiv_goodsprice;//--
	private RelativeLayout rl_clicknum;//商品人气
	private MyTextView tv_clicknum;//--
	private RelativeLayout rl_allgoods;//全部
	private MyTextView tv_allgoods;//--
	private AutoCompleteTextView ss_content;//搜索输入框
	private Intent intent;
	
	private int mCurIndex = 0;//POSITION
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private boolean mIsStart = true;
	
	private int bz = 0;//标志,0为网格模式,1为列表模式
	
	/**
	 * Cycles -1, 0, -1 on price clicks: 0 selects sortType "2", and the next click selects "3" and
	 * resets it to -1.
	 */
	private int spint = -1;//价格升序降序标识
	
	/**
	 * All goods loaded so far across pages; both adapters are built on this same list object, so
	 * appending to it and calling notifyDataSetChanged updates the visible view.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	/**
	 * Only the goods from the most recent response; GetDate compares its size with list to tell a
	 * first page from a later one.
	 */
	List<Map<String, Object>> list1=new ArrayList<Map<String,Object>>();
	private RequestQueue mQueue;
	private String url;
	private StringRequest stringRequest;
	/**
	 * Sent as the "page" parameter; reset to 1 for every new query and incremented before each
	 * load-more request.
	 */
	private int page = 1;//页码
	private String allnum = "0";//所有商品数量
	
	private String goodsType = "";//商品分类
	private String userRelativeId = "";//	相关ID
	private String themeCode = "";//主题
	private String relativeType = "";//相关类型
	
	private String zy_keyWord = "";//搜索内容
	
	private LoadingDialog fld;
	
	private SharedPreferences sp;
	private MyApplication myApplication;
	private String userId = "";
	private String userPwd = "";
	private String userType = "";
	private int loginstate;
	private String sortType = "1";//排序(1发布时间,2商品价格升序,3商品价格降序,4商品人气,5全部商品)
	private ToastShow toast ;
	private ImageLoader mImageLoader = ImageLoader.getInstance();//图片加载类
	DisplayImageOptions options;
	private String intentbz;//区分是从哪里跳过来的，取自themeCode
	/**
	 * When non-empty, the back button only finishes this screen instead of opening Home.
	 */
	private String flag = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.sortlist);
		myApplication = (MyApplication) getApplication();
		url = "http://api.shop.example/goods/queryList.do";
		
		init();
		toast = new ToastShow(this);
		sp = getSharedPreferences("personal", Context.MODE_PRIVATE);
		// Credentials are read only when the stored state is 1; otherwise userId, userPwd and
		// userType stay empty strings in every request.
		loginstate = Integer.parseInt(sp.getString("state", ""));
		if (loginstate==1) {
			userId = sp.getString("userId", "");
			userPwd = sp.getString("userPwd", "");
			userType = sp.getString("userType", "");
		}
		MyApplication.initImageLoader();
		// Images are cached on disk but not in memory and decoded as RGB_565, which halves bytes
		// per pixel against ARGB_8888; GetDate also clears the internal cache every seventh page.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.picmoren2) // 加载过程中显示的图片
		.showImageForEmptyUri(R.drawable.picmoren) // URI为空时显示的图片
		.resetViewBeforeLoading(false) // 默认为false
		.cacheInMemory(false) // default
		.cacheOnDisc(true) // 加载图片是否缓存到磁盘
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		intent = getIntent();
		
		themeCode = intent.getStringExtra("themeCode");
		relativeType = intent.getStringExtra("relativeType");
		userRelativeId = intent.getStringExtra("userRelativeId");
		goodsType = intent.getStringExtra("goodsType");
		zy_keyWord = intent.getStringExtra("keyWord");
		flag = intent.getStringExtra("flag");
		// Keeps the launch themeCode, because a keyword search later blanks themeCode while the
		// back handling still needs to know where the screen was opened from.
		intentbz = themeCode;
		
		ss_content.setText(zy_keyWord);//传过来的内容  显示到搜索框
		
		mQueue = Volley.newRequestQueue(this);
		mPullListView.setDividerHeight(0);
		fld = new LoadingDialog(this, "加载中");
		
		mPullListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));//列表滚动的时候锁定图片
		mPullGridView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));//表格滚动的时候锁定图片
		// page is still its initial 1 here, so the grid footer indicator always starts hidden
		// until a pull-up shows it.
		if (page == 1) {
			mPullToRefreshView.mFooterImageView.setVisibility(View.GONE);
			mPullToRefreshView.mFooterTextView.setVisibility(View.GONE);
		}
		// If there is no network, ifinternetCenect shows a toast and the first load is skipped,
		// leaving both views empty.
		if(ifinternetCenect()){
			fld.show();
			GetDate();
		}
		mPullGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(Goodslist.this,GoodsInfor.class);
				intent.putExtra("id",list.get(arg2).get("id").toString());
				startActivity(intent);
			}
		});
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(Goodslist.this,GoodsInfor.class);
				// The list view's positions run one above the grid's for the same item, so arg2-1
				// is used to index list; for example tapping the first goods row gives arg2 1 and
				// reads list.get(0).
				intent.putExtra("id",list.get(arg2-1).get("id").toString());
				startActivity(intent);
			}
		});
	}
	/**
	 * 初始化控件和控件的监听
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.goodslist_back);
		ss_content = (AutoCompleteTextView) findViewById(R.id.goodslist_sousou_content);
		sousou = (ImageView) findViewById(R.id.goodslist_sousou_bt);
		iv_switch = (ImageView) findViewById(R.id.goodslist_switch);
		rl_fbtime = (RelativeLayout) findViewById(R.id.goodslist_fbtime);
		tv_fbtime = (MyTextView) findViewById(R.id.goodslist_fbtime_tv);
		rl_goodsprice = (RelativeLayout) findViewById(R.id.goodslist_goodsprice);
		tv_goodsprice = (MyTextView) findViewById(R.id.goodslist_goodsprice_tv);
		siv_goodsprice = (ImageView) findViewById(R.id.goodslist_goodsprice_siv);
		xiv_goodsprice = (ImageView) findViewById(R.id.goodslist_goodsprice_xiv);
		rl_clicknum = (RelativeLayout) findViewById(R.id.goodslist_clicknum);
		tv_clicknum = (MyTextView) findViewById(R.id.goodslist_clicknum_tv);
		rl_allgoods = (RelativeLayout) findViewById(R.id.goodslist_allgoods);
		tv_allgoods = (MyTextView) findViewById(R.id.goodslist_allgoods_tv);
		mPullGridView = (MyGridView) findViewById(R.id.goodslist_gridview);
		mPullListView = (XListView) findViewById(R.id.goodslist_listview);
		mPullToRefreshView=(PullToRefreshView) findViewById(R.id.goodslist_pullview);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		back.setOnClickListener(this);
		sousou.setOnClickListener(this);
		iv_switch.setOnClickListener(this);
		rl_fbtime.setOnClickListener(this);
		rl_goodsprice.setOnClickListener(this);
		rl_clicknum.setOnClickListener(this);
		rl_allgoods.setOnClickListener(this);
		
		mPullListView.setPullLoadEnable(true);
		mPullListView.setXListViewListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goodslist_back://返回
			// With flag set the screen just closes; otherwise a screen opened with a theme code
			// starts Home with "0003" instead of finishing, and one without a theme code finishes.
			if(flag!=null&&flag.length()>0){
				finish();
			}else{
				if(intentbz.length()>0){
					intent = new Intent(this, Home.class);
					intent.putExtra("bz", "0003");
					startActivity(intent);
				}else{
					finish();
				}
			}
			break;
		case R.id.goodslist_switch://网格及列表转换
			
			// Swaps which container is visible and rebuilds the adapter for the new mode over the
			// same list, since LAdapter exists only after setDate has run with bz 1.
			if (bz==0) {
				bz = 1;
				mPullGridView.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.GONE);
				mPullListView.setVisibility(View.VISIBLE);
				iv_switch.setImageResource(R.drawable.switch4);
				setDate(list);
			}else if (bz==1) {
				bz = 0;
				mPullListView.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				mPullGridView.setVisibility(View.VISIBLE);
				iv_switch.setImageResource(R.drawable.switch2);
				setDate(list);
			}
			break;
		case R.id.goodslist_sousou_bt://搜索
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			zy_keyWord = ss_content.getText().toString();//搜索内容
			// An empty keyword is handled exactly like tapping "all goods", which runs the
			// unfiltered GetAllDate.
			if ("".equals(zy_keyWord)) {
				onClick(rl_allgoods);//同"全部"
			}else {
				page = 1;
				mIsStart = true;
				mCurIndex = 0;
				list.clear();
				// Blanking the category filters makes the search match by keyword alone, and they
				// stay blank for later sort clicks that call GetDate.
				themeCode = "";
				relativeType = "";
				userRelativeId = "";
				goodsType = "";
				if(ifinternetCenect()){
					fld.show();
					GetDate();
				}
			}
			break;
		case R.id.goodslist_fbtime://发布时间
			sortType = "1";
			tv_fbtime.setTextColor(getResources().getColor(R.color.red));
			tv_goodsprice.setTextColor(getResources().getColor(R.color.zise66));
			tv_clicknum.setTextColor(getResources().getColor(R.color.zise66));
			tv_allgoods.setTextColor(getResources().getColor(R.color.zise66));
			// Resetting spint here means the next price click starts again at ascending (sortType
			// "2").
			spint = -1;
			siv_goodsprice.setImageResource(R.drawable.shangsj);
			xiv_goodsprice.setImageResource(R.drawable.xiasj);
			
			page = 1;
			mIsStart = true;
			mCurIndex = 0;
			list.clear();
			if(ifinternetCenect()){
				fld.show();
				GetDate();
			}
			break;
		case R.id.goodslist_goodsprice://商品价格
			tv_fbtime.setTextColor(getResources().getColor(R.color.zise66));
			tv_goodsprice.setTextColor(getResources().getColor(R.color.red));
			tv_clicknum.setTextColor(getResources().getColor(R.color.zise66));
			tv_allgoods.setTextColor(getResources().getColor(R.color.zise66));
			// Example: first click takes spint from -1 to 0, giving sortType "2" with the up arrow
			// highlighted; a second click makes it 1, so the else branch gives "3" with the down
			// arrow and sets spint back to -1.
			spint++;
			if (spint == 0) {
				sortType = "2";
				siv_goodsprice.setImageResource(R.drawable.hshangsj);
				xiv_goodsprice.setImageResource(R.drawable.xiasj);
			}else{//spint==1
				sortType = "3";
				siv_goodsprice.setImageResource(R.drawable.shangsj);
				xiv_goodsprice.setImageResource(R.drawable.hxiasj);
				spint = -1;
			}
			
			page = 1;
			mIsStart = true;
			mCurIndex = 0;
			list.clear();
			if(ifinternetCenect()){
				fld.show();
				GetDate();
			}
			break;
		case R.id.goodslist_clicknum://商品人气
			sortType = "4";
			
			tv_fbtime.setTextColor(getResources().getColor(R.color.zise66));
			tv_goodsprice.setTextColor(getResources().getColor(R.color.zise66));
			tv_clicknum.setTextColor(getResources().getColor(R.color.red));
			tv_allgoods.setTextColor(getResources().getColor(R.color.zise66));
			siv_goodsprice.setImageResource(R.drawable.shangsj);
			xiv_goodsprice.setImageResource(R.drawable.xiasj);
			
			page = 1;
			mIsStart = true;
			mCurIndex = 0;
			list.clear();
			if(ifinternetCenect()){
				fld.show();
				GetDate();
			}
			break;
		case R.id.goodslist_allgoods://全部
			sortType = "5";
			
			tv_fbtime.setTextColor(getResources().getColor(R.color.zise66));
			tv_goodsprice.setTextColor(getResources().getColor(R.color.zise66));
			tv_clicknum.setTextColor(getResources().getColor(R.color.zise66));
			tv_allgoods.setTextColor(getResources().getColor(R.color.red));
			siv_goodsprice.setImageResource(R.drawable.shangsj);
			xiv_goodsprice.setImageResource(R.drawable.xiasj);
			
			page = 1;
			mIsStart = true;
			mCurIndex = 0;
			list.clear();
			if(ifinternetCenect()){
				fld.show();
				// Unlike the other sort options, this one calls GetAllDate, which ignores the
				// current filters and keyword.
				GetAllDate();
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * 获取数据
	 */
	private void GetDate() {
		stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
 			@Override
			public void onResponse(String response) {
				// Responses are expected as JSON with "result", and on success a "data" object
				// holding "allNumber" and "goodsList"; any missing key throws into the catch below
				// and the response is only logged.
				list1.clear();
				try {
					Map<String, Object> map = GjsonUtil.toMap(response);
					String result = map.get("result").toString();
					if ("success".equals(result)) {
						String data = map.get("data").toString();
						Map<String, Object> map1 = GjsonUtil.toMap(data);
						allnum = map1.get("allNumber").toString();
						list1 = GjsonUtil.getInfoList(map1.get("goodsList").toString());
						list.addAll(list1);
						// Every seventh page, e.g. pages 7 and 14, the app's internal cache is
						// cleared to limit stored images.
						if (page%7==0) {
							DataCleanManager.cleanInternalCache(Goodslist.this);
						}
						if (list.size()!=0) {
							if (bz==0) {
								// Equal sizes mean list was empty before this page was appended,
								// i.e. a first page, so a new adapter is built; example: page 1
								// with 10 goods gives 10 == 10, page 2 with 10 more gives 20 != 10
								// and only notifies the existing adapter.
								if (list.size() == list1.size()) {
									setDate(list);
									ongridLoad();
								}else {
									adapter.notifyDataSetChanged();
									ongridLoad();
								}
							}else if (bz==1) {
								if (list.size() == list1.size()) {
									setDate(list);
									onLoad();
								}else {
									LAdapter.notifyDataSetChanged();
									onLoad();
								}
							}
						}else {//没有数据
							if (page==1) {
								toast.toastShow2();
							}
							if (bz==0) {
								mPullToRefreshView.mFooterImageView.setVisibility(View.GONE);
								mPullToRefreshView.mFooterTextView.setVisibility(View.GONE);
							}
							// Clearing again and calling setDate installs an empty adapter, which
							// also dismisses the loading dialog.
							list.clear();
							setDate(list);
							onLoad();
						}
					}else {
						fld.dismiss();
						onLoad();
						ongridLoad();
						toast.toastShow(map.get("message").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				fld.dismiss();
				ongridLoad();
				onLoad();
				toast.toastShow("获取数据失败，请稍后重试");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Starts from the map returned by myApplication.getMap() and adds the query
				// fields, read from the activity's fields at the moment Volley builds the request
				// body.
				Map<String, String> map = myApplication.getMap();
				

				map.put("queryType", "1");//查询类型
				map.put("userType", userType);
				map.put("userId", userId);
				map.put("userPwd", userPwd);
				map.put("relativeType", relativeType);
				map.put("userRelativeId", userRelativeId);
				map.put("themeCode", themeCode);
				map.put("goodsType", goodsType);
				map.put("keyWord", zy_keyWord);
				map.put("loreId","");
				map.put("sortType", sortType);//排序(1发布时间,2商品价格升序,3商品价格降序,4商品人气)
				map.put("page", page+"");
				
				return map;
			}
			@Override
			public RetryPolicy getRetryPolicy() {
				// 7000 ms initial timeout, with Volley's default retry count and backoff
				// multiplier.
				com.android.volley.RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, 
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
	}
	
	
	
	/**
	 * 获取所有数据
	 */
	private void GetAllDate() {
		// Same flow as GetDate except that the request carries no filters and sortType "5", and an
		// empty page is not treated specially.
		stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
 			@Override
			public void onResponse(String response) {
				list1.clear();
				try {
					Map<String, Object> map = GjsonUtil.toMap(response);
					String result = map.get("result").toString();
					if ("success".equals(result)) {
						String data = map.get("data").toString();
						Map<String, Object> map1 = GjsonUtil.toMap(data);
						allnum = map1.get("allNumber").toString();
						list1 = GjsonUtil.getInfoList(map1.get("goodsList").toString());
						list.addAll(list1);
						
						// Same seventh-page cache clearing as GetDate.
						if (page%7==0) {
							DataCleanManager.cleanInternalCache(Goodslist.this);
						}
						
						if (bz==0) {
							if (list.size() == list1.size()) {
								setDate(list);
								ongridLoad();
							}else {
								adapter.notifyDataSetChanged();
								ongridLoad();
							}
						}else if (bz==1) {
							if (list.size() == list1.size()) {
								setDate(list);
								onLoad();
							}else {
								LAdapter.notifyDataSetChanged();
								onLoad();
							}
							
							
							
						}
					}else {
						fld.dismiss();
						onLoad();
						toast.toastShow(map.get("message").toString());
						if (bz==0) {
							mPullToRefreshView.mFooterImageView.setVisibility(View.GONE);
							mPullToRefreshView.mFooterTextView.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				fld.dismiss();
				ongridLoad();
				onLoad();
				toast.toastShow("获取数据失败，请稍后重试");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Every filter and credential is sent empty, so results depend only on sortType
				// "5" and page.
				Map<String, String> map = myApplication.getMap();
				map.put("queryType", "1");//查询类型
				map.put("userType", "");
				map.put("userId", "");
				map.put("userPwd", "");
				map.put("relativeType", "");
				map.put("userRelativeId", "");
				map.put("themeCode", "");
				map.put("goodsType", "");
				map.put("keyWord", "");
				map.put("loreId","");
				map.put("sortType", "5");//排序:5全部商品
				map.put("page", page+"");
				
				return map;
			}
			@Override
			public RetryPolicy getRetryPolicy() {
				com.android.volley.RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, 
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
	}
	/**
	 * 界面展示
	 * @param goodsList 列表内容
	 */
	private void setDate(List<Map<String, Object>> goodsList) {
		fld.dismiss();
		if (bz==0) {
			adapter = new HomePageGAdapter(Goodslist.this, goodsList,mImageLoader,options);
			mPullGridView.setAdapter(adapter);
		}else if (bz==1) {
			LAdapter = new GoodsListAdapter(Goodslist.this, goodsList,mImageLoader,options);
			mPullListView.setAdapter(LAdapter);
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
	@Override
	public void onRefresh() {
			if ("5".equals(sortType)) {//全部商品
				list.clear();
				page = 1;
				GetAllDate();//查找所有商品
			}else {//查找
				list.clear();
				page = 1;
				GetDate();
			}
	}
	
	@Override
	public void onLoadMore() {
		if ("5".equals(sortType)) {//全部商品
			page++;
			GetAllDate();//查找所有商品
		}else {//查找
			page++;
			GetDate();
		}
	}
	
	/**
	 * Ends the list view's refresh and load-more states and stamps the time in 12-hour "hh"
	 * format.
	 */
	private void onLoad() {
		SimpleDateFormat  sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd hh:mm:ss"); 
		Date curDate    =   new    Date(System.currentTimeMillis());//获取当前时间        
		String    date    =    sDateFormat.format(curDate); 
		mPullListView.stopRefresh();
        mPullListView.stopLoadMore();
        mPullListView.setRefreshTime(date);
    }
	/**
	 * Grid counterpart of onLoad; it also hides the footer indicator that onFooterRefresh made
	 * visible.
	 */
	private void ongridLoad() {
		SimpleDateFormat  sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd hh:mm:ss"); 
		Date curDate    =   new    Date(System.currentTimeMillis());//获取当前时间        
		String    date    =    sDateFormat.format(curDate); 
		mPullToRefreshView.onHeaderRefreshComplete();
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.setRefreshTime(date);
		mPullToRefreshView.mFooterImageView.setVisibility(View.GONE);
		mPullToRefreshView.mFooterTextView.setVisibility(View.GONE);
		
		
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always finishes this screen, and first opens Home with "0003" when the
		// screen was launched with a theme code; returning false leaves the event unconsumed.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			if (intentbz.length()>0) {
				intent = new Intent(this, Home.class);
				intent.putExtra("bz", "0003");
				startActivity(intent);
			}
			finish();
		}
		return false;
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.mFooterImageView.setVisibility(View.VISIBLE);
		mPullToRefreshView.mFooterTextView.setVisibility(View.VISIBLE);
		if ("5".equals(sortType)) {//全部商品
			page++;
			if(ifinternetCenect()){
				GetAllDate();
			}
		}else {//查找
			page++;
			if(ifinternetCenect()){
				GetDate();
			}
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if ("5".equals(sortType)) {//全部商品
			list.clear();
			page = 1;
			if(ifinternetCenect()){
				GetAllDate();//查找所有商品
			}
		}else {//查找
			list.clear();
			page = 1;
			if(ifinternetCenect()){
				GetDate();
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		mQueue.cancelAll(this);
	}
	
	/**
	 * Returns true when an active network is available; otherwise shows a toast and returns false
	 * so callers skip both the dialog and the request.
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
