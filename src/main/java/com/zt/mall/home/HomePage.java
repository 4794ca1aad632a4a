/*
 * Runs the mall home screen as a fragment with three parts: an auto-advancing advertisement
 * carousel, a paged goods grid with pull-to-refresh and load-more, and four relative shortcut
 * tiles. onCreateView wires the views through init and opens three local databases. It then
 * requests the first goods page, and either reads stored carousel rows on a worker thread or
 * fetches them over the network first. Carousel rendering returns to the main thread through
 * myHandler posting runnable1, which builds the image views and dots and starts a scheduler that
 * moves currPage forward through handler. The fields page, list and list1 are shared by
 * getHomeGoods, the refresh callbacks and setDate, so page must be set before each getHomeGoods
 * call.
 */
package com.zt.mall.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.calvonix.xiaobao.R;
import com.zt.mall.adapter.HomePageGAdapter;
import com.zt.mall.baskpic.BaskPicInfor;
import com.zt.mall.db.CarouselDB;
import com.zt.mall.db.MyDesrsDB;
import com.zt.mall.db.VersionDB;
import com.zt.mall.encyclopedia.Encyclopedia_infor;
import com.zt.mall.homepage.ImageGallery;
import com.zt.mall.homepage.MyGallery;
import com.zt.mall.main.Home;
import com.zt.mall.main.MyApplication;
import com.zt.mall.sort.ChildViewPager;
import com.zt.mall.sort.GoodsInfor;
import com.zt.mall.sort.Goodslist;
import com.zt.mall.usercenter.AddDesrs;
import com.zt.mall.usercenter.DengLu;
import com.zt.mall.usercenter.MessageCenter;
import com.zt.mall.usercenter.MessageCenterInfor;
import com.zt.mall.usercenter.MessageWebView;
import com.zt.mall.utils.DataCleanManager;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.MyGridView;
import com.zt.mall.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * 首页
 *
 */
public class HomePage extends Fragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	
	/**
	 * Root view inflated in onCreateView; init, runnable1 and onPause all reach views or the
	 * window token through it, so it must be assigned before init runs.
	 */
	private View v;
	private ChildViewPager viewPager;
	private MyGridView goods_gv;
	private ToastShow toast;
	private ImageView toux, message, iv_dot, iv_sousou, iv_qx;
	private EditText et_sousou ;
	LinearLayout ll_father,ll_mother,ll_gfather,ll_gmother;
	private String relativeType, userRelativeId, bz_relative ;
	private RelativeLayout rl_ts;
	private Button bt_qdl;
	ImageGallery imageGallery ;
	public MyGallery gallery = null;
	public LinearLayout ll_focus_indicator_container = null;
	public ArrayList<String> imgList;
	/**
	 * Goods accumulated across all loaded pages; setDate binds the adapter to this same list
	 * object, so later appends show after notifyDataSetChanged, and item clicks read the goods id
	 * from it by grid position.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Holds only the most recently fetched page; its size is compared with list's size to tell a
	 * first page from a later one.
	 */
	List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
	private AlertDialog myDialog = null; 
	private List<String> lbtpic_url = new ArrayList<String>();
	boolean nowAction = false;
	/**
	 * Index of the carousel page last selected; the single-touch handler uses it to pick which
	 * entry's clickUrl to follow.
	 */
	private int currentItem = 0;
	/**
	 * Carousel entries keyed "imgUrl" and "clickUrl", refilled by getBitMap on a worker thread and
	 * read by runnable1, MyAdapter and ViewPagerTask.
	 */
	private List<Map<String, Object>> list_pic = new ArrayList<Map<String, Object>>();
	private Intent intent;
	private boolean isLoop = true;
	/**
	 * Login flag parsed from the "state" preference; 0 leads to login prompts, 1 enables the
	 * relative lookup and credential fields.
	 */
	private int loginstate;
	private String userId = "", userPwd = "", userType = "";
	private SharedPreferences sp;
	/**
	 * One-based goods page number sent to the server; reset to 1 on creation and pull-down,
	 * incremented on pull-up.
	 */
	private int page = 1;
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private String carousel_url,goods_url;
	private MyApplication myApplication;
	private VersionDB versionDB;
	private CarouselDB carouselDB;
	private HomePageGAdapter adapter;
	private SharedPreferences homepagefrist_state;
	private String tj_bz;
	/**
	 * Carousel update time copied from version row "1001" in getcsrousel and written into row
	 * "1000" after a successful carousel fetch.
	 */
	private String carouse1,carouse2;
	/**
	 * Carousel page the auto-scroll shows next; written by the scheduler thread in ViewPagerTask
	 * and by the page listener on the main thread.
	 */
	private int currPage = 0;
	private ScheduledExecutorService scheduled;
	/**
	 * Index of the previously selected dot, turned back to the unselected image on the next
	 * selection.
	 */
	private int oldPage = 0;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	DisplayImageOptions options2;
	private PullToRefreshView mPullToRefreshView ;
	private MyDesrsDB desrsDB;
	private int mScreenWidth;
	private LoadingDialog fld;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent; the fragment returns this view itself at the end of the
		// method.
		v = inflater.inflate(R.layout.homepage, null);

		// Must run before anything below that touches goods_gv, mPullToRefreshView or rl_ts, since
		// init is where those fields are assigned.
		init();
		toast = new ToastShow(getActivity());

		//隐藏键盘
		InputMethodManager imm2 = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		if (imm2.isActive()) {
			imm2.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
		
		DisplayMetrics dm = new DisplayMetrics();      
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);   
		mScreenWidth= dm.widthPixels; 
		
		//请求地址
		carousel_url = "http://api.shop.example/advertise/query.do";
		goods_url = "http://api.shop.example/goods/queryList.do";
		// A single Volley queue serves both the carousel and the goods requests for this view;
		// onStop cancels through it.
		mQueue = Volley.newRequestQueue(getActivity());
		myApplication = (MyApplication)getActivity().getApplication();
		
		//轮播图db
		carouselDB = new CarouselDB(getActivity().getBaseContext());
		// The databases are opened here and stay open; getBitMap, getcsrousel and the carousel
		// response handler all read or write them later.
		carouselDB.open();

		versionDB = new VersionDB(getActivity().getBaseContext());
		versionDB.open();
		//家长db
		desrsDB = new MyDesrsDB(getActivity().getBaseContext());
		desrsDB.open();
		goods_gv.setVerticalScrollBarEnabled(false);
		// Image loader setup has to happen before any displayImage call in runnable1 or in the
		// grid adapter.
		MyApplication.initImageLoader();
		
		
		//轮播图加载
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.lbmoren).showImageForEmptyUri(R.drawable.lbmoren)
		.showImageOnFail(R.drawable.lbmoren).bitmapConfig(Bitmap.Config.RGB_565) 
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT) .cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		//商品信息加载
		options2 = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.picmoren2).showImageForEmptyUri(R.drawable.picmoren)
		.resetViewBeforeLoading(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false)
		.cacheOnDisc(true)
		.build();
		
		// The loading dialog is shown only when the network check passes, and is dismissed by
		// setDate or by the empty, failure and error paths of getHomeGoods.
		fld = new LoadingDialog(getActivity(), "加载中");
		// Resetting page and clearing list makes getHomeGoods treat the coming response as a first
		// page, so it builds a new adapter instead of notifying one that does not exist yet.
		page = 1;
		list.clear();
		
		//滚动时暂停图片加载
		goods_gv.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
		
		// Always true at this point, since page was just set to 1; this hides the footer indicator
		// until onFooterRefresh shows it again.
		if(page == 1 ){
			mPullToRefreshView.mFooterImageView.setVisibility(View.GONE);
			mPullToRefreshView.mFooterTextView.setVisibility(View.GONE);
		}
		
		//有网络时加载商品
		if(ifinternetCenect()){
			fld.show();
			getHomeGoods();
		}
		
		//查询轮播图db中是否有图片,如果有直接加载,否则请求接口获取
		if(carouselDB.getAll().getCount()>0){
			// Stored carousel rows are shown without any network call; otherwise getCarrouselInfor
			// fetches them, stores them and then calls getGoodsPic itself.
			getGoodsPic();
		}else{
			getCarrouselInfor();
		}
		
		//////////////////用户登录判断/////////////////////
		sp = getActivity().getSharedPreferences("personal", Activity.MODE_PRIVATE);
		// The "state" key must hold a numeric string for parseInt to succeed.
		loginstate = Integer.parseInt((sp.getString("state", "")));
		
		// Credentials are loaded only when logged in; otherwise they stay "" and are sent as empty
		// values in the goods request.
		if (loginstate == 1 ) {
			userId = sp.getString("userId", "");
			userPwd = sp.getString("userPwd", "");
			userType = sp.getString("userType", "");
			
			//如果登录了,判断家长数据库有否数据,如果有,不显示提示框否则显示提示框
			if(desrsDB.getAll().getCount()>0){
				// The relative prompt stays hidden once at least one relative row is stored
				// locally.
				rl_ts.setVisibility(View.GONE);
			}else{
				rl_ts.setVisibility(View.VISIBLE);
			}
		}
		
		//跳转到商品详情
		goods_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent(getActivity(),GoodsInfor.class);
				// arg2 is the grid position, which indexes list, the same object the adapter
				// displays.
				intent.putExtra("id", list.get(arg2).get("id").toString());
				startActivity(intent);
				
			}
		});
		
		return v;

	}

	//控件初始化
	private void init() {

		viewPager = (ChildViewPager) v.findViewById(R.id.homepage_pager);
		goods_gv = (MyGridView) v.findViewById(R.id.one_gridview);
		toux = (ImageView) v.findViewById(R.id.homepage_person);
		message = (ImageView) v.findViewById(R.id.homepage_xiaoxi);
		
		ll_father = (LinearLayout) v.findViewById(R.id.homepage_father);
		ll_mother = (LinearLayout) v.findViewById(R.id.homepage_mother);
		ll_gfather = (LinearLayout) v.findViewById(R.id.homepage_gfather);
		ll_gmother = (LinearLayout) v.findViewById(R.id.homepage_gmother);
		
		et_sousou = (EditText)v.findViewById(R.id.homepage_sousou_content);
		iv_sousou = (ImageView) v.findViewById(R.id.homepage_sousou_bt);
		
		rl_ts = (RelativeLayout)v.findViewById(R.id.homepage_rl_ts);
		bt_qdl = (Button)v.findViewById(R.id.homepage_rl_ts_bt);
		iv_qx = (ImageView) v.findViewById(R.id.homepage_rl_ts_gb);
		
		mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.homepage_pullview);
		// The fragment receives both pull directions: pull-down restarts at page 1 and pull-up
		// loads the next page.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		//////////////////监听///////////////////
		toux.setOnClickListener(this);
		message.setOnClickListener(this);
		ll_father.setOnClickListener(this);
		ll_mother.setOnClickListener(this);
		ll_gfather.setOnClickListener(this);
		ll_gmother.setOnClickListener(this);

		iv_sousou.setOnClickListener(this);
		bt_qdl.setOnClickListener(this);
	    iv_qx.setOnClickListener(this);	
	}

	@Override
	public void onClick(View v) {
		// The parameter v shadows the root-view field, so the keyboard-hiding code in each case
		// uses the clicked view's window token.
		switch (v.getId()) {
		//搜索
		case R.id.homepage_sousou_bt:
			String str_sousou = et_sousou.getText().toString();
			// An empty query shows a toast and opens nothing.
			if (str_sousou.length() > 0) {
				Intent intent = new Intent(getActivity(), Goodslist.class);
				intent.putExtra("keyWord", str_sousou);
				
				// Goodslist is always given all five filter extras; the ones that do not apply are
				// passed as empty strings, here and in every other Goodslist launch.
				intent.putExtra("userRelativeId", "");
				intent.putExtra("relativeType", "");
				intent.putExtra("themeCode", "");
				intent.putExtra("goodsType", "");
				startActivity(intent);
			} else {
				toast.toastShow("搜索内容不能为空");
			}
			break;
			
		//跳转到用户中心
		case R.id.homepage_person:
			Intent intent = new Intent();
			// Sends a broadcast with a custom action instead of starting an activity; whatever
			// registered for that action performs the switch.
			intent.setAction("cn.abel.action.broadcast");
			getActivity().sendBroadcast(intent);
			break;
		//跳转消息中心
		case R.id.homepage_xiaoxi:
			Intent intent5 = new Intent(getActivity(),MessageCenter.class);
			startActivity(intent5);
			break;
			
		//爸爸
		case R.id.homepage_father:
			
			//隐藏键盘
			InputMethodManager imm3 = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			if (imm3.isActive()) {
				imm3.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			//如果未登录 ,点击 显示提示框
			relativeType = "father";
			bz_relative="爸爸";
			// When not logged in, the dialog offers a view-only list or a login that carries the
			// relative label.
			if (loginstate == 0) {
				myDialog();
			}else{//登录后
				//查询本地有否称谓为爸爸的记录,有跳转到商品列表
				Cursor c = desrsDB.getBycw("爸爸");//爸爸
				if(c.getCount()>0){
					c.moveToFirst();
					// Column 0 of the first matching row is taken as the relative id passed to the
					// filtered goods list.
					userRelativeId = c.getString(0);
					Intent intent4 = new Intent(getActivity(), Goodslist.class);
					intent4.putExtra("userRelativeId", userRelativeId);
					intent4.putExtra("relativeType", relativeType);
					
					intent4.putExtra("themeCode", "");
					intent4.putExtra("goodsType", "");
					intent4.putExtra("keyWord", "");
					startActivity(intent4);
				}else{
					// Logged in but no stored relative with this label, so the dialog offers to
					// add one.
					myDialog();
				}
			}
			break;
			
		//妈妈
		case R.id.homepage_mother:
			
			//隐藏键盘
			InputMethodManager imm4 = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			if (imm4.isActive()) {
				imm4.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			// Same flow as the father case, using the mother type and label.
			relativeType = "mother";
			bz_relative="妈妈";
			if (loginstate == 0) {
				myDialog();
			}else{
				//查询本地有否称谓为妈妈的记录,有跳转到商品列表
				Cursor c = desrsDB.getBycw("妈妈");//妈妈
				if(c.getCount()>0){
					c.moveToFirst();
					userRelativeId = c.getString(0);
					Intent intent4 = new Intent(getActivity(), Goodslist.class);
					intent4.putExtra("userRelativeId", userRelativeId);
					intent4.putExtra("relativeType", relativeType);
					
					intent4.putExtra("themeCode", "");
					intent4.putExtra("goodsType", "");
					intent4.putExtra("keyWord", "");
					startActivity(intent4);
				}else{
					myDialog();
				}
			}
			break;
			
		//爷爷
		case R.id.homepage_gfather:
			
			//隐藏键盘
			InputMethodManager imm5 = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			if (imm5.isActive()) {
				imm5.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			// Same flow as the father case, using the grandfather type and label.
			relativeType = "grandfather";
			bz_relative="爷爷";
			if (loginstate == 0) {
				myDialog();
			}else{
				//查询本地有否称谓为爷爷的记录,有跳转到商品列表
				Cursor c = desrsDB.getBycw("爷爷");//爷爷
				if(c.getCount()>0){
					c.moveToFirst();
					userRelativeId = c.getString(0);
					Intent intent4 = new Intent(getActivity(), Goodslist.class);
					intent4.putExtra("userRelativeId", userRelativeId);
					intent4.putExtra("relativeType", relativeType);
					
					intent4.putExtra("themeCode", "");
					intent4.putExtra("goodsType", "");
					intent4.putExtra("keyWord", "");
					startActivity(intent4);
				}else{
					myDialog();
				}
			}
			break;
			
		//奶奶
		case R.id.homepage_gmother:
			
			//隐藏键盘
			InputMethodManager imm6 = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			if (imm6.isActive()) {
				imm6.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			// Same flow as the father case, using the grandmother type and label.
			relativeType = "grandmother";
			bz_relative="奶奶";
			if (loginstate == 0) {
				myDialog();
			}else{
				//查询本地有否称谓为奶奶的记录,有跳转到商品列表
				Cursor c = desrsDB.getBycw("奶奶");//奶奶
				if(c.getCount()>0){
					c.moveToFirst();
					userRelativeId = c.getString(0);
					Intent intent4 = new Intent(getActivity(), Goodslist.class);
					intent4.putExtra("userRelativeId", userRelativeId);
					intent4.putExtra("relativeType", relativeType);
					
					intent4.putExtra("themeCode", "");
					intent4.putExtra("goodsType", "");
					intent4.putExtra("keyWord", "");
					startActivity(intent4);
				}else{
					myDialog();
				}
			}
			break;
			
		//提示框
		case R.id.homepage_rl_ts_bt://提示框按钮
			
			// Records in the "personal" preferences that the prompt was acted on, using the same
			// key the close button writes.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("homepagefrist_state", "1");
			editor.commit();
			
			// Logged-in users go straight to adding a relative, others to login; both screens
			// receive the "home_tx" marker.
			if(loginstate == 1 ){
				Intent intent2 = new Intent(getActivity(),AddDesrs.class);
				intent2.putExtra("bz", "home_tx");
				startActivity(intent2);
			}else{
				Intent intent3 = new Intent(getActivity(),DengLu.class);
				intent3.putExtra("bz", "home_tx");
				startActivity(intent3);
			}
			
			break;
		case R.id.homepage_rl_ts_gb://提示框关闭按钮
			// Closing hides the prompt for this view and stores the same flag as the prompt
			// button.
			rl_ts.setVisibility(View.GONE);
			SharedPreferences.Editor editor2 = sp.edit();
			editor2.putString("homepagefrist_state", "1");
			editor2.commit();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取轮播图片
	 */
	private void getGoodsPic() {
		// The database read in getBitMap runs off the main thread; the message that follows makes
		// myHandler run runnable1, so view creation happens on the handler's thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getBitMap(); 
				Message msg = new Message();
				// myHandler matches exactly this string token before posting runnable1.
				msg.obj = "done1";
				myHandler.sendMessage(msg);
			}
		}).start();
	}
	
	//加载图片类型:1000为轮播图,1001为平均图片
	private void getcsrousel(){
		imgList = new ArrayList<String>();
		Cursor c = versionDB.get("1000");
		Cursor c1 = versionDB.get("1001");
		// When both version rows exist, the carousel is fetched again only if their stored times
		// differ; equal times leave the cached rows in use.
		if(c.getCount()>0&&c1.getCount()>0){//如果轮播图和平均图片都不为空
			c.moveToFirst();
			c1.moveToFirst();
			if(!c.getString(2).equals(c1.getString(2))){//比较轮播图与平均图片的最近更新时间
					// Saved so the carousel success path can write this time into row "1000",
					// which makes the two rows equal and prevents another fetch next time.
					carouse2 = c1.getString(2).toString();
					getCarrouselInfor();//请求轮播图信息
			}
		}else{
			carouse2 = c1.getString(2).toString();
			getCarrouselInfor();
		}
	}
	
	/**
	 * Handles only "done1" messages; it posts runnable1 to its own queue, so the carousel is built
	 * after the current message finishes.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.obj.equals("done1")){
				myHandler.post(runnable1);
			}
		}
	};
	
	//加载轮播图
	
	Runnable runnable1 = new Runnable() {
		
		@Override
		public void run() {

			// Builds one full-bleed ImageView per carousel entry; images load asynchronously, with
			// the lbmoren placeholder used while loading, for empty URLs and on failure.
			imageViews = new ArrayList<ImageView>();

			// 添加图片
			for (int i = 0; i < list_pic.size(); i++) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);// 拉伸填满,不保持比例
				mImageLoader.displayImage(list_pic.get(i).get("imgUrl").toString(),
						imageView, options);

				imageViews.add(imageView);
			}
			
			viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
				
				@Override
				public void onSingleTouch() {
					// The click value has the form prefix:id and is read from the entry for the
					// page last selected.
					String result = list_pic.get(currentItem).get("clickUrl").toString();
					
					// The split happens at the first colon only. For example, "goods:123" gives
					// prefix "goods" and id "123", while "goods" with no colon gives prefix
					// "goods" and an empty id. A value starting with http: gives prefix "http",
					// and the whole value goes to the web view.
					int i = result.indexOf(":", 0);
					String str_intent = result;
					String str_intent_id = "";
					if (i != -1) {
						String[] str_int = result.split(":", 2);
						str_intent = str_int[0];
						str_intent_id = str_int[1];
					}

					// Prefixes are checked in turn, and one that matches none of them does
					// nothing.
					if ("http".equals(str_intent)) {
						intent = new Intent(getActivity(), MessageWebView.class);
						intent.putExtra("content", result);
						startActivity(intent);
						
					} else if ("goodstype".equals(str_intent)) {
						intent = new Intent(getActivity(), Home.class);
						intent.putExtra("bz", "0004");
						startActivity(intent);
						
					} else if ("goods".equals(str_intent)) {
						// With no id the full goods list opens unfiltered; with an id that item's
						// detail screen opens.
						if("".equals(str_intent_id)){
							intent = new Intent(getActivity(), Goodslist.class);
							intent.putExtra("themeCode", "");
							intent.putExtra("goodsType", "");
							intent.putExtra("userRelativeId", "");
							intent.putExtra("relativeType", "");
							intent.putExtra("keyWord", "");
							
							startActivity(intent);
						}else{
							intent = new Intent(getActivity(), GoodsInfor.class);
							intent.putExtra("id", str_intent_id);
							startActivity(intent);
						}
						
					} else if ("lore".equals(str_intent)) {
						if("".equals(str_intent_id)){
							intent = new Intent(getActivity(), Home.class);
							intent.putExtra("bz", "0002");
							startActivity(intent);
						}else{
							intent = new Intent(getActivity(), Encyclopedia_infor.class);
							intent.putExtra("loreId", str_intent_id);
							startActivity(intent);
						}
						
					} else if ("filial".equals(str_intent)) {
						if("".equals(str_intent_id)){
							intent = new Intent(getActivity(), Home.class);
							intent.putExtra("bz", "0001");
							startActivity(intent);
						}else{
							intent = new Intent(getActivity(), BaskPicInfor.class);
							intent.putExtra("filialId", str_intent_id);
							startActivity(intent);
						}
						
					}else if ("theme".equals(str_intent)) {
						if("".equals(str_intent_id)){
							intent = new Intent(getActivity(), Home.class);
							intent.putExtra("bz", "0003");
							startActivity(intent);
						}else{
							intent = new Intent(getActivity(), Goodslist.class);
							intent.putExtra("themeCode", str_intent_id);
							intent.putExtra("goodsType", "");
							intent.putExtra("userRelativeId", "");
							intent.putExtra("relativeType", "");
							intent.putExtra("keyWord", "");
							// The "flag" extra is added only in this theme case.
							intent.putExtra("flag", "homepagelb"); 
							
							startActivity(intent);
						}
						
					}else if ("news".equals(str_intent)) {
						intent = new Intent(getActivity(), MessageCenterInfor.class);
						intent.putExtra("id", str_intent_id);
						intent.putExtra("bz", "tongzhilan");
						startActivity(intent);
					}else if ("login".equals(str_intent)) {
							intent = new Intent(getActivity(), DengLu.class);
							intent.putExtra("bz", "0002");
							startActivity(intent);
					}
				}
			});

			// 启动轮播图
			scheduled = Executors.newSingleThreadScheduledExecutor();
			// 延迟4秒后每隔6秒切换轮播图
			ViewPagerTask pagerTask = new ViewPagerTask();
			// The task runs on the executor's own thread, which is why ViewPagerTask only changes
			// currPage and leaves the page switch to handler; onDestroyView shuts down whichever
			// executor this field holds.
			scheduled.scheduleAtFixedRate(pagerTask, 4, 6, TimeUnit.SECONDS);

			// 绑定轮播图
			viewPager.setAdapter(new MyAdapter());
			// 给viewpager设置监听,当左划或右划时候点的颜色跟着改变
			viewPager.setOnPageChangeListener(new MyPageChangeListener());

			dotImageViews = new ArrayList<ImageView>();

			ViewGroup group = (ViewGroup) v.findViewById(R.id.homepage_viewGroup);

			// Old dots are removed first so that running this again does not stack extra
			// indicators.
			group.removeAllViews();
			// 动态添加点
			for (int i = 0; i < list_pic.size(); i++) {
				
				iv_dot = new ImageView(getActivity());
				
				// Sizes are in raw pixels: each dot is 10 by 10 with 5-pixel side margins.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						10, 10);
				params1.setMargins(5, 0, 5, 0);
				iv_dot.setLayoutParams(params1);
				iv_dot.setPadding(20, 0, 20, 0);
				// 存着点的images
				dotImageViews.add(iv_dot);
				// 默认第一个点为选中状态
				if (i == 0) {
					// Only the first dot starts selected, matching the pager's initial page 0.
					dotImageViews.get(i).setBackgroundResource(R.drawable.ic_focus_select);
				} else {
					dotImageViews.get(i).setBackgroundResource(R.drawable.ic_focus);
				}
				group.addView(dotImageViews.get(i));
			}
			
		}
	};
	
	
	//轮播图适配器
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count comes from list_pic, which runnable1 also used to build imageViews,
			// so the two line up by index.
			return list_pic.size();
		}

		/**
		 * Reuses the prebuilt view for this position and returns it as the page key, which
		 * isViewFromObject then matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		/**
		 * Removes the page view from the pager, while the view stays in imageViews so
		 * instantiateItem can add it again.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {

			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 *
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		// 当新的页面被选中时调用
		@Override
		public void onPageSelected(int position) {
			// 更新viewpage的当前项
			currentItem = position;
			// 更新小圆点的背景
			for (int i = 0; i < dotImageViews.size(); i++) {
				// Every dot is first set selected and then every dot except position is reset,
				// which leaves only the current dot selected.
				ImageView imageView = dotImageViews.get(i);
				imageView.setBackgroundResource(R.drawable.ic_focus_select);

				if (position != i) {
					dotImageViews.get(i).setBackgroundResource(R.drawable.ic_focus);
				}
			}
			dotImageViews.get(position).setBackgroundResource(R.drawable.ic_focus_select);
			
			dotImageViews.get(oldPage).setBackgroundResource(R.drawable.ic_focus);
			// Both indexes follow the user's swipe, so auto-advance continues from the page shown.
			// For example, after a swipe to page 2 of 4 the next tick shows page 3.
			oldPage = position;
			currPage = position;
		}

		
		// 此方法是在状态改变的时候调用,其中arg0这个参数有三种状态(0,1,2).arg0 ==1的时候表示正在
		// 滑动,
		// arg0==2的时候表示滑动完毕了,arg0==0的时候表示什么都没做。
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		// 当当前页面被滑动时调用
		// 参数解释:
		// arg0:当前页面,及你点击滑动的页面
		// arg1:当前页面偏移的百分比
		// arg2:当前页面偏移的像素
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}

	//亲属选择框
	public void myDialog() {
		// The dialog is shown first and its window content is then replaced with the custom layout
		// holding the two buttons.
		myDialog = new AlertDialog.Builder(getActivity()).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.mydialog);
		//仅查看
		myDialog.getWindow().findViewById(R.id.mydialog_bt1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// View-only browsing passes the relative type but an empty relative id.
				intent = new Intent(getActivity(), Goodslist.class);
				intent.putExtra("relativeType", relativeType);
				
				intent.putExtra("themeCode", "");
				intent.putExtra("goodsType", "");
				intent.putExtra("userRelativeId", "");
				intent.putExtra("keyWord", "");
				startActivity(intent);
				myDialog.dismiss();
			}
		});
		myDialog.getWindow().findViewById(R.id.mydialog_bt2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-out user goes to login with the relative label, and a logged-in user
				// goes to add that relative; other loginstate values do nothing.
				if (loginstate == 0) {

					intent = new Intent(getActivity(), DengLu.class);
					intent.putExtra("bz", "home");
					intent.putExtra("bz_relative", bz_relative);
					startActivity(intent);
					myDialog.dismiss();
				} else if (loginstate == 1) {//跳转到添加家长

					Intent intent3 = new Intent(getActivity(),AddDesrs.class);
					intent3.putExtra("bz", "home");
					intent3.putExtra("bz_relative", bz_relative);
					startActivity(intent3);
				}
			}

		});

	}
	
	/**图片更新***********************************************/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the handler's thread and applies the page index chosen by the scheduler
			// thread.
			viewPager.setCurrentItem(currPage);
		}
	};
	private List<ImageView> imageViews;// 滑动的图片集合

	private List<ImageView> dotImageViews;

	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// Wraps around modulo the entry count. For example, with 3 pictures the index goes 0,
			// 1, 2, 0.
			currPage = (currPage + 1) % list_pic.size();
			handler.sendEmptyMessage(0);
		}
	}
	
	/**加载getBitMap********************************************/
	
	private void getBitMap(){
		
		// The list is cleared and rebuilt in full from the table; column 1 is appended to a fixed
		// server prefix to form the image address, and column 2 is kept as the click value.
		list_pic.clear();
		imgList = new ArrayList<String>();
		
		Cursor c3 = carouselDB.getAll();
		// The cursor is positioned at the first row and advanced once per counted row.
		c3.moveToFirst();
		for(int i=0;i<c3.getCount();i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("imgUrl", "http://api.shop.example"+c3.getString(1));
			map.put("clickUrl", c3.getString(2));
			list_pic.add(map);
			c3.moveToNext();
		}
	}
	
	// 请求轮播图信息
	private void getCarrouselInfor(){
		
		// POSTs to the carousel endpoint; on success it replaces the stored rows and then
		// redisplays the carousel from them.
		stringRequest = new StringRequest(Request.Method.POST, carousel_url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
							try {
								// Only a "success" result changes anything; any other result is
								// ignored without a message, and parse errors are only printed.
								Map<String, Object> map = GjsonUtil.toMap(response);
								String result = map.get("result").toString();

								if ("success".equals(result)) {

									String json = map.get("data").toString();//接口返回值
									List<Map<String,Object>> pathlist = new ArrayList<Map<String,Object>>();
									//解析返回json
									String carouselStr = GjsonUtil.toMap(json).get("carousel").toString(); 
									List<Map<String, Object>> pathlist1 = GjsonUtil.json2List(carouselStr);
									// All stored rows are deleted before the inserts, so the table
									// mirrors the latest response exactly.
									carouselDB.delete_all();//先删除数据库中全部记录
									for(int i=0;i<pathlist1.size();i++){
										String id= pathlist1.get(i).get("id").toString();
										String imgUrl = pathlist1.get(i).get("imgUrl").toString();
										String clickEvent = pathlist1.get(i).get("clickUrl").toString();
										String sort = pathlist1.get(i).get("sort").toString();
										carouselDB.insert(id, imgUrl, clickEvent, sort);	
									}
									// After the version update, getGoodsPic reloads list_pic from
									// the refreshed table and rebuilds the carousel.
									versionDB.updateCarousel("1000", carouse2);//1000为轮播图版本代号
									getGoodsPic();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or server error only shows a toast, and any stored carousel
						// rows stay as they were.
						toast.toastShow("获取数据失败");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Parameters start from the application's common map, with the advertisement id
				// and screen size keys added.
				Map<String, String> map = myApplication.getMap();
				map.put("advertiseId", "home_page");
				map.put("screenSize", "A2");
				return map;
			}
			@Override
			public RetryPolicy getRetryPolicy() {
				// Sets a 7-second socket timeout, keeping Volley's default retry count and backoff
				// multiplier.
				RetryPolicy mRetryPolicy = new DefaultRetryPolicy(
						7*1000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				return mRetryPolicy;
			}
		};
	mQueue.add(stringRequest);
	
	}
	
	//////////////////商品信息获取,json解析//////////////////////////////////////////////////
	private void getHomeGoods() {

		// Emptied before sending, so list1 holds nothing from the previous page while the request
		// is in flight.
		list1.clear();

		stringRequest = new StringRequest(Request.Method.POST, goods_url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Map<String, Object> map = GjsonUtil.toMap(response);
							String result = map.get("result").toString();

							if ("success".equals(result)) {

								String json = map.get("data").toString();// 接口返回值
								Map<String, Object> data = GjsonUtil.toMap(json);

								String json2 = data.get("goodsList").toString();// 商品列表
								// list1 is replaced by the parsed page and then appended to list.
								list1 = GjsonUtil.getInfoList(json2);

								list.addAll(list1);
								
								// Clears the internal cache on every seventh page, that is, at
								// pages 7, 14, 21 and so on.
								if(page%7==0){
									DataCleanManager.cleanInternalCache(getActivity());
								}
								// Equal sizes mean list was empty before this append, which marks
								// a first page. For example, page 1 with 10 items gives 10 and 10,
								// so setDate runs. Page 2 with 10 more gives 20 and 10, so the
								// existing adapter is notified. A first page with 0 items shows
								// the empty-result toast.
								if(list.size() ==list1.size()){
									if(list.size()==0){
										fld.dismiss();
										toast.toastShow2();
										mPullToRefreshView.mFooterTextView.setVisibility(View.GONE);
									}else{
										setDate(list);
									}
								}else{
									adapter.notifyDataSetChanged();
									mPullToRefreshView.onHeaderRefreshComplete();
									mPullToRefreshView.onFooterRefreshComplete();
								}
							}else{
								// A non-success result dismisses the loading dialog and hides the
								// footer text.
								fld.dismiss();
								mPullToRefreshView.mFooterTextView.setVisibility(View.GONE);
							}			
						} catch (Exception e) {
							// Any parse or UI exception in this handler is caught and only
							// printed.
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the loading dialog is dismissed and a retry-later
						// toast is shown.
						fld.dismiss();
						toast.toastShow("获取数据失败,请稍后重试");
						mPullToRefreshView.mFooterTextView.setVisibility(View.GONE);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// The saved credentials and the current page number are sent along with fixed
				// query and sort codes and empty filters.
				Map<String, String> map = myApplication.getMap();
				map.put("queryType", "1");
				map.put("userType", userType);
				map.put("userId", userId);
				map.put("userPwd", userPwd);
				map.put("userRelativeId", "");
				map.put("relativeType", "");
				map.put("themeCode", "");
				map.put("goodsType", "");
				map.put("keyWord", "");
				map.put("loreId", "");
				map.put("sortType", "5");
				map.put("page", page + "");
				return map;
			}

			@Override
			public RetryPolicy getRetryPolicy() {
				RetryPolicy mRetryPolicy = new DefaultRetryPolicy(
						7*1000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				return mRetryPolicy;
			}

		};
		mQueue.add(stringRequest);
	}
	
	
	//////////////设置商品列表数据////////////////////////
	private void setDate(List<Map<String, Object>> list) {
		
		// Binds a new adapter to the caller's list, which is the shared accumulating list, and
		// ends both refresh indicators.
		fld.dismiss();
		// gridview绑定
		adapter = new HomePageGAdapter(getActivity(), list,mImageLoader,options2);
		goods_gv.setAdapter(adapter);
		mPullToRefreshView.onHeaderRefreshComplete();
		mPullToRefreshView.onFooterRefreshComplete();		
	}
	
	//////////////上拉加载更多////////////////////////
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Shows the footer indicator hidden in onCreateView, then requests the next page, whose
		// items getHomeGoods appends.
		mPullToRefreshView.mFooterImageView.setVisibility(View.VISIBLE);
		mPullToRefreshView.mFooterTextView.setVisibility(View.VISIBLE);
		page++;
		getHomeGoods();
	}
	//////////////下拉刷新////////////////////////
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		//获取系统时间
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");       
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
		String str = sDateFormat.format(curDate); 
		// Going back to page 1 with an emptied list makes the response count as a first page, so
		// setDate rebinds the grid.
		page = 1;
		list.clear();
		mPullToRefreshView.setRefreshTime(str);//设置更新时间
		getHomeGoods();
	}
	
	///////////////停止轮播图////////////////
	@Override
	public void onDestroyView() {
		// Shutting down the executor stops further ticks from posting page changes once the view
		// is gone.
		super.onDestroyView();
		if (scheduled != null) {
			scheduled.shutdown();
		}
	}
	
	///////////////取消网络请求////////////////
	@Override
	public void onStop() {
		super.onStop();
		// Cancels any queued requests whose tag is this fragment.
		mQueue.cancelAll(this);
	}
	
	///////////////pause,关闭输入法////////////////
	@Override
	public void onPause() {
		super.onPause();
		//关闭输入法
		InputMethodManager imm2 = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		// The keyboard is hidden whenever the fragment pauses.
		if (imm2.isActive()) {
			imm2.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}
	
	/**
	 * 检查网络连接
	 */
	private Boolean ifinternetCenect() {
		// 获取当前网络连接
		ConnectivityManager cwjManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network; in that case, or when
		// the network is unavailable, a toast is shown here, so callers only need the returned
		// flag.
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		Boolean isCent = false;
		if (info != null && info.isAvailable()) {
			isCent = true;
		} else {
			toast.toastShow("网络在开小差,请检查后重试");
		}
		return isCent;
	}
	
	
}
