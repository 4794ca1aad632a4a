/*
 * Runs the app's main screen: five content fragments in a tab host whose tab strip is hidden, so
 * the bottom radio group switches them, plus a left drawer with a user header and a menu. onCreate
 * reads the login state and user fields from the "personal" preferences and uses them to choose
 * which header and panel to show. It then sends Volley POST requests: reference data cached in
 * cwDB, and either the user's relatives (into desrsDB) and counters, or a guest advert whose click
 * target setclick parses. A one-time version check is guarded by a flag in the "version"
 * preferences. A broadcast receiver later refreshes the header, credentials and counters when
 * other screens report changes.
 */
package com.zt.mall.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.calvonix.xiaobao.R;
import com.zt.mall.adapter.ContentAdapter;
import com.zt.mall.baskpic.BaskPicInfor;
import com.zt.mall.db.ChengWDB;
import com.zt.mall.db.MyDesrsDB;
import com.zt.mall.db.VersionDB;
import com.zt.mall.encyclopedia.Encyclopedia_infor;
import com.zt.mall.entity.ContentModel;
import com.zt.mall.home.BaskPic;
import com.zt.mall.home.Encyclopedia;
import com.zt.mall.home.HomePage;
import com.zt.mall.home.Sort;
import com.zt.mall.home.Theme;
import com.zt.mall.sort.GoodsInfor;
import com.zt.mall.sort.Goodslist;
import com.zt.mall.usercenter.DengLu;
import com.zt.mall.usercenter.MessageCenterInfor;
import com.zt.mall.usercenter.MessageWebView;
import com.zt.mall.usercenter.MyAttention;
import com.zt.mall.usercenter.MyCollect;
import com.zt.mall.usercenter.MyError_correction;
import com.zt.mall.usercenter.MyExChange;
import com.zt.mall.usercenter.MyFamily;
import com.zt.mall.usercenter.MyFootPrint;
import com.zt.mall.usercenter.MyPublish;
import com.zt.mall.usercenter.MyRecommend;
import com.zt.mall.usercenter.MyWebView;
import com.zt.mall.usercenter.PersonalDate;
import com.zt.mall.usercenter.ZhuCe;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class Home extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private FragmentTabHost mTabHost;
	private RadioGroup radioGroup;
	/**
	 * Public constant; nothing in this class reads it.
	 */
	public static final int SECCESS_TAG = 1001;
	private Intent intent;
	private ListView listView;
	/**
	 * Menu rows for the drawer, rebuilt by initData each time getleftDate runs; the order of
	 * entries fixes the list positions handled by the item click listener.
	 */
	private List<ContentModel> list;

	private ContentAdapter adapter;

	private LinearLayout ll_wdl, ll_ydl;
	public DrawerLayout drawerLayout;
	private RelativeLayout leftLayout;;

	private TextView tv_gold, tv_sc, tv_fs;

	private Button denglu, zhuce;

	private ImageView iv_gg;

	private RelativeLayout rl_gold, rl_sc, rl_fs, rl;

	private MyTextView tv_name;

	private ImageView tx_ydl, tx_wdl;

	private RelativeLayout rl_wdl, rl_ydl1, rl_ydl2;

	private LinearLayout rl_ydl;

	private SharedPreferences sp;

	/**
	 * Only 1 and 0 are ever handled; any other value parsed from preferences leaves the menu
	 * clicks doing nothing and shows the guest panels.
	 */
	private int loginstate = 0;// 登录状态 1是登录 0是未登录

	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always lands in the hint branch.
	 */
	private long exitTime;

	/**
	 * userId, userPwd, userType and account are copied from preferences and sent as POST
	 * parameters by the request methods. bz is the tab code from the launching intent.
	 */
	private String userId = "", userPwd = "", userType = "",
			bz,// 要显示的标签页
			account = ""; 

	private AlertDialog myDialog = null;

	private SharedPreferences versionsp;

	/**
	 * Replaced by the installed package's versionName in getLocationVersion and compared with
	 * serverVersion in getapp.
	 */
	private String localVersion = "1.0.0"; // 本地版本
	private String serverVersion = "1.0.0"; // 服务器版本
	private UpdateManager mUpdateManager;
	private String user_url, app_url, gg_url, Statistical_url, desrs_url;
	/**
	 * Each request method overwrites this field with its newest request; the queue keeps earlier
	 * requests alive on its own.
	 */
	private StringRequest stringRequest;
	private RequestQueue mQueue;
	private List<Map<String, Object>> desrs_list = new ArrayList<Map<String, Object>>(),
			cwlist = new ArrayList<Map<String, Object>>();
	private MyDesrsDB desrsDB;
	private VersionDB versionDB;
	private ChengWDB cwDB;
	private String Dateurl = "";
	/**
	 * Click target of the guest advert, set from the first carousel entry's clickUrl and read by
	 * setclick; it stays empty until that reply arrives, and an empty value matches no branch in
	 * setclick.
	 */
	private String result = "";
	private Map user;
	private Bitmap bitmap;
	private String data = "";
	private String nickname="",
			icoUrl="";
	private ToastShow toast;
	private MyBroadcastReciver myBroadcastReciver;
	private MyApplication myApplication;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate and reused for every avatar and advert load, so placeholders and memory
	 * caching are the same across them.
	 */
	DisplayImageOptions options;
	/**
	 * Value of "flag" in the version preferences; only "0" triggers the version check.
	 */
	private String flag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_left);

		// Both extras are read before init, because init uses bz to pick the starting tab.
		intent = this.getIntent();
		bz = intent.getStringExtra("bz");
		data = intent.getDataString();
		init();
		toast = new ToastShow(this);
		// A launch carrying a data URI is a deep link: the first 12 characters are dropped and the
		// remainder, such as "goodsId=42", goes to fxClick, which opens the matching detail screen
		// on top of this one.
		if (data != null && !"".equals(data)) {
			fxClick(data.substring(12, data.length()));
		}

		// 是否登录
		sp = getSharedPreferences("personal", android.content.Context.MODE_PRIVATE);
		// The stored "state" is parsed as an int, so the "personal" file must hold a numeric
		// string here; getleftDate, called below, depends on this value being set first.
		loginstate = Integer.parseInt(sp.getString("state", ""));

		versionsp = getSharedPreferences("version", android.content.Context.MODE_PRIVATE);
		flag = versionsp.getString("flag", "");

		// The image loader is initialised before any displayImage call below or in the request
		// callbacks.
		MyApplication.initImageLoader();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.picmoren)
				// 设置图片Uri为空或是错误的时候显示的图片，
				.showImageOnFail(R.drawable.picmoren)
				// 设置图片加载或解码过程中发生错误显示的图片
				.resetViewBeforeLoading(false)
				// default设置图片在加载前是否重置或复位
				.cacheInMemory(true)
				// default 设置下载的图片是否缓存在内存中
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型//
				.build(); // 创建配置过得DisplayImageOption对象

		// The three local databases are opened before the requests that write to them are queued,
		// so callbacks can insert rows at once.
		versionDB = new VersionDB(getBaseContext());
		versionDB.open();

		desrsDB = new MyDesrsDB(getBaseContext());
		desrsDB.open();

		cwDB = new ChengWDB(getBaseContext());
		cwDB.open();

		myApplication = (MyApplication) getApplication();
		// One queue for this activity; every request method adds to it and onStop cancels from it.
		mQueue = Volley.newRequestQueue(this);

		app_url = "http://api.shop.example/version/app.do";
		gg_url = "http://api.shop.example/advertise/query.do";
		Statistical_url = "http://api.shop.example/user/statistical.do";
		desrs_url = "http://api.shop.example/userRelative/query.do";
		user_url = "http://api.shop.example/user/query.do";
		Dateurl = "http://api.shop.example/baseData/query.do";
		// The version check runs only while the flag reads "0"; getLocationVersion writes "1"
		// before checking, so later launches skip it while the flag stays "1".
		if(flag != null && "0".equals(flag)){
			getLocationVersion();
		}

		// getleftDate must follow the login-state read because it chooses the header panel from
		// loginstate; GettDateInfor runs for guests and users alike.
		getleftDate();
		GettDateInfor();
		// Other screens signal changes through these six actions; MyBroadcastReciver maps each one
		// to a drawer open, a header refresh or a counter reload.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast");
		intentFilter.addAction("baskpicinfor.abel.action.broadcast");
		intentFilter.addAction("Exchange_To.abel.action.broadcast");
		intentFilter.addAction("PersonalDate.abel.action.broadcast");
		intentFilter.addAction("zxp.abel.action.broadcast");
		intentFilter.addAction("Goods_TWinfor.abel.action.broadcast");
		myBroadcastReciver = new MyBroadcastReciver();
		registerReceiver(myBroadcastReciver, intentFilter);

		// 登录状态判断
		if (loginstate == 1) {
			// Logged-in branch: cached counters and nickname from preferences are shown
			// immediately, and getFromService and getStatistical then refresh relatives and
			// counters from the server.
			ll_ydl.setVisibility(View.VISIBLE);
			ll_wdl.setVisibility(View.GONE);

			// These cached credentials must be assigned before the two requests below, because
			// their getParams reads the fields when the queue sends them.
			userId = sp.getString("userId", "");
			userPwd = sp.getString("userPwd", "");
			userType = sp.getString("userType", "");
			account = sp.getString("account", "");
			nickname=sp.getString("nickname", "");
			icoUrl=sp.getString("icoUrl", "");
			
			tv_gold.setText(sp.getString("goldSum", ""));
			tv_sc.setText(sp.getString("collectNumber", ""));
			tv_fs.setText(sp.getString("fansNumber", ""));

			getFromService();
			getStatistical();

			if ("".equals(sp.getString("nickname", "")))
				tv_name.setText("匿名");
			else
				tv_name.setText(sp.getString("nickname", ""));

			// A stored avatar path starting with "http" is loaded as is; anything else is treated
			// as a path relative to the API host. For example "/img/a.png" becomes host plus
			// "/img/a.png".
			if (sp.getString("tx_url", "").length() > 0) {
				String str = sp.getString("tx_url", "");
				String foururl = str.substring(0, 4);
				if("http".equals(foururl)){
					mImageLoader.displayImage(str, tx_ydl, options);
				}else{
					mImageLoader.displayImage("http://api.shop.example" + str, tx_ydl, options);	
				}
			} else {
				// No stored avatar, so the bundled default picture is shown instead of a network
				// load.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.wtouxiang);
				tx_ydl.setImageBitmap(bitmap);
			}

		} else {
			// Guest branch: the login and register header is shown and the advert request fills
			// iv_gg, whose click then depends on the stored result.
			ll_wdl.setVisibility(View.VISIBLE);
			ll_ydl.setVisibility(View.GONE);
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.wtouxiang);
			tx_wdl.setImageBitmap(bitmap);

			getggpic();
		}
	}

	/**
	 * Binds views and builds the tab host; it must run before anything touches the views, and the
	 * header layout inflated here is attached to the list later by getleftDate.
	 */
	private void init() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		leftLayout = (RelativeLayout) findViewById(R.id.left);
		listView = (ListView) leftLayout.findViewById(R.id.left_listview);

		ll_wdl = (LinearLayout) findViewById(R.id.left_ll_wdl);
		ll_ydl = (LinearLayout) findViewById(R.id.left_ll_ydl);


		rl_ydl1 = (RelativeLayout) findViewById(R.id.left_rl_ydl1);
		rl_ydl2 = (RelativeLayout) findViewById(R.id.left_rl_ydl2);
		iv_gg = (ImageView) findViewById(R.id.left_iv_wdl);

		// The drawer header is inflated on its own rather than found in the activity layout, so
		// its child views are looked up through rl and not through findViewById.
		rl = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.content_item_head, null);
		rl_wdl = (RelativeLayout) rl.findViewById(R.id.content_item_head_rl_wdl);
		
		tx_wdl = (ImageView) rl.findViewById(R.id.content_item_head_touxiang);
		denglu = (Button) rl.findViewById(R.id.content_item_head_denglu);
		zhuce = (Button) rl.findViewById(R.id.content_item_head_zhuce);

		rl_ydl = (LinearLayout) rl.findViewById(R.id.content_item_head_rl_ydl);
		tx_ydl = (ImageView) rl.findViewById(R.id.content_item_head_ydl_touxiang);
		tv_name = (MyTextView) rl.findViewById(R.id.content_item_head_ydl_name);

		tv_gold = (TextView) rl.findViewById(R.id.content_item_head_ydl_gold);
		rl_gold = (RelativeLayout) rl.findViewById(R.id.content_item_head_ydl_rl_gold);
		tv_sc = (TextView) rl.findViewById(R.id.content_item_head_ydl_sc);
		rl_sc = (RelativeLayout) rl.findViewById(R.id.content_item_head_ydl_rl_sc);
		tv_fs = (TextView) rl.findViewById(R.id.content_item_head_ydl_fs);
		rl_fs = (RelativeLayout) rl.findViewById(R.id.content_item_head_ydl_rl_fs);

		// Tabs are registered with lower-case tags; setCurrentTabByTag in this class uses exactly
		// these strings.
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(Home.this, getSupportFragmentManager(),
				R.id.realtabcontent);
		// The tab strip is hidden, so the radio group is the only visible switcher.
		mTabHost.getTabWidget().setVisibility(View.GONE);
		mTabHost.addTab(
				mTabHost.newTabSpec("homepage").setIndicator("homepageinfor"),
				HomePage.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec("baskpic").setIndicator("baskpicinfor"),
				BaskPic.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec("theme").setIndicator("themeinfor"),
				Theme.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec("sort").setIndicator("sortinfor"),
				Sort.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec("encyclopedia").setIndicator(
						"encyclopediainfor"), Encyclopedia.class, null);

		// Maps the bz codes to a starting tab: "0000" home, "0001" baskpic, "0002" encyclopedia,
		// "0003" theme, "0004" sort. Any other value, including null, leaves the tab host on its
		// default tab with no radio checked.
		if ("0000".equals(bz)) {
			mTabHost.setCurrentTabByTag("homepage");
			((RadioButton) findViewById(R.id.radio_homepage)).setChecked(true);
		} else if ("0001".equals(bz)) {
			mTabHost.setCurrentTabByTag("baskpic");
			((RadioButton) findViewById(R.id.radio_baskpic)).setChecked(true);
		} else if ("0002".equals(bz)) {
			mTabHost.setCurrentTabByTag("encyclopedia");
			((RadioButton) findViewById(R.id.radio_encyclopedia))
					.setChecked(true);
		} else if ("0003".equals(bz)) {
			mTabHost.setCurrentTabByTag("theme");
			((RadioButton) findViewById(R.id.radio_theme)).setChecked(true);
		} else if ("0004".equals(bz)) {
			mTabHost.setCurrentTabByTag("sort");
			((RadioButton) findViewById(R.id.radio_sort)).setChecked(true);
		}
		// The listener is attached after the initial setChecked calls, so choosing the starting
		// tab does not run onCheckedChanged.
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Runs on each radio change: finds the five fragments by tag, queues a detach for each one
	 * found, queues an add when the chosen one is missing, and then switches the tab host to the
	 * matching lower-case tag.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentManager fm = getSupportFragmentManager();
		Theme tt = (Theme) fm.findFragmentByTag("Theme");
		Sort st = (Sort) fm.findFragmentByTag("Sort");
		HomePage hp = (HomePage) fm.findFragmentByTag("HomePage");
		BaskPic bs = (BaskPic) fm.findFragmentByTag("BaskPic");
		Encyclopedia en = (Encyclopedia) fm.findFragmentByTag("Encyclopedia");
		// The transaction is built but not committed in this method, so its queued operations take
		// effect only if something commits it; the visible switch comes from setCurrentTabByTag.
		FragmentTransaction ft = fm.beginTransaction();
		if (tt != null) {
			ft.detach(tt);
		}
		if (st != null) {
			ft.detach(st);
		}
		if (hp != null) {
			ft.detach(hp);
		}
		if (bs != null) {
			ft.detach(bs);
		}
		if (en != null) {
			ft.detach(en);
		}
		switch (checkedId) {
		case R.id.radio_theme:
			if (tt == null) {
				ft.add(R.id.realtabcontent, new Theme(), "theme");
			} else {
				ft.detach(tt);
			}
			mTabHost.setCurrentTabByTag("theme");
			break;
		case R.id.radio_sort:
			if (st == null) {
				ft.add(R.id.realtabcontent, new Sort(), "sort");
			} else {
				ft.detach(st);
			}
			mTabHost.setCurrentTabByTag("sort");
			break;
		case R.id.radio_homepage:
			if (hp == null) {
				ft.add(R.id.realtabcontent, new HomePage(), "homepage");
			} else {
				ft.detach(hp);
			}
			mTabHost.setCurrentTabByTag("homepage");
			break;
		case R.id.radio_baskpic:
			if (bs == null) {
				ft.add(R.id.realtabcontent, new BaskPic(), "baskpic");
			} else {
				ft.detach(bs);
			}
			mTabHost.setCurrentTabByTag("baskpic");
			break;
		case R.id.radio_encyclopedia:
			if (en == null) {
				ft.add(R.id.realtabcontent, new Encyclopedia(), "encyclopedia");
			} else {
				ft.detach(en);
			}
			mTabHost.setCurrentTabByTag("encyclopedia");
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the drawer: fills the menu list, picks the header panel by loginstate, and wires
	 * every header and menu click.
	 */
	private void getleftDate() {
		initData();
		adapter = new ContentAdapter(Home.this, list);
		if (loginstate == 1) {
			rl_ydl.setVisibility(View.VISIBLE);
			rl_wdl.setVisibility(View.GONE);
		} else {
			rl_wdl.setVisibility(View.VISIBLE);
			rl_ydl.setVisibility(View.GONE);
		}
		// The header is added before setAdapter, and it occupies list position 0, so the first
		// menu entry is position 1.
		listView.setDividerHeight(0);
		listView.addHeaderView(rl);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions 1 to 7 follow the order in initData. Each row opens its own screen
				// when logged in, and for a guest opens the login screen with bz "0002". For
				// example, position 3 opens MyFootPrint or the login screen.
				if (position == 1) { //个人资料
					if (loginstate == 1) {
						intent = new Intent(Home.this, PersonalDate.class);
						startActivity(intent);
					} else if (loginstate == 0) {
						intent = new Intent(Home.this, DengLu.class);
						intent.putExtra("bz", "0002");
						startActivity(intent);
					}
				} else if (position == 2) { //我的亲人
					if (loginstate == 1) {
						intent = new Intent(Home.this, MyFamily.class);
						startActivity(intent);
					} else if (loginstate == 0) {
						intent = new Intent(Home.this, DengLu.class);
						intent.putExtra("bz", "0002");
						startActivity(intent);
					}
				} else if (position == 3) { //我的足迹
					if (loginstate == 1) {
						intent = new Intent(Home.this, MyFootPrint.class);
						startActivity(intent);
					} else if (loginstate == 0) {
						intent = new Intent(Home.this, DengLu.class);
						intent.putExtra("bz", "0002");
						startActivity(intent);
					}
				} else if (position == 4) { //我的关注
					if (loginstate == 1) {
						intent = new Intent(Home.this, MyAttention.class);
						startActivity(intent);
					} else if (loginstate == 0) {
						intent = new Intent(Home.this, DengLu.class);
						intent.putExtra("bz", "0002");
						startActivity(intent);
					}
				} else if (position == 5) { //我的发布
					if (loginstate == 1) {
						intent = new Intent(Home.this, MyPublish.class);
						startActivity(intent);
					} else if (loginstate == 0) {
						intent = new Intent(Home.this, DengLu.class);
						intent.putExtra("bz", "0002");
						startActivity(intent);
					}
				} else if (position == 6) { //我的纠错
					if (loginstate == 1) {
						intent = new Intent(Home.this, MyError_correction.class);
						startActivity(intent);
					} else if (loginstate == 0) {
						intent = new Intent(Home.this, DengLu.class);
						intent.putExtra("bz", "0002");
						startActivity(intent);
					}
				} else if (position == 7) { //我的推荐
					if (loginstate == 1) {
						intent = new Intent(Home.this, MyRecommend.class);
						startActivity(intent);
					} else if (loginstate == 0) {
						intent = new Intent(Home.this, DengLu.class);
						intent.putExtra("bz", "0002");
						startActivity(intent);
					}
				}
			}

		});

		// The header login button is the only launch that asks for a result, with request code
		// 102; onActivityResult below ignores it.
		denglu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Home.this, DengLu.class);
				intent.putExtra("bz", "0002");
				startActivityForResult(intent, 102);
			}
		});

		zhuce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Home.this, ZhuCe.class);
				intent.putExtra("bz", "home");
				startActivity(intent);
			}
		});

		// The avatar, collection and gold taps open their screens without checking loginstate;
		// those views sit in the logged-in panel.
		tx_ydl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(Home.this, PersonalDate.class);
				startActivity(intent);
			}
		});

		rl_sc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Home.this, MyCollect.class);
				startActivity(intent);
			}
		});

		rl_gold.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Home.this, MyExChange.class);
				startActivity(intent);
			}
		});

		// Opens the logout confirmation dialog.
		rl_ydl2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog();
			}
		});

		rl_ydl1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(Home.this, MyWebView.class);
				intent.putExtra("content", "connect.html");
				startActivity(intent);
			}
		});

		// The advert tap is routed through setclick with whatever clickUrl getggpic stored.
		iv_gg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setclick(result);
			}
		});

		// Empty listener; it still makes the panel consume taps.
		rl_ydl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}
	/**
	 * Seven fixed rows, all with the same icon; adding or reordering rows shifts the positions the
	 * item click listener expects.
	 */
	private void initData() {
		list = new ArrayList<ContentModel>();
		list.add(new ContentModel(R.drawable.ic_launcher, "个人资料"));
		list.add(new ContentModel(R.drawable.ic_launcher, "我的亲人"));
		list.add(new ContentModel(R.drawable.ic_launcher, "我的足迹"));
		list.add(new ContentModel(R.drawable.ic_launcher, "我的关注"));
		list.add(new ContentModel(R.drawable.ic_launcher, "我的发布"));
		list.add(new ContentModel(R.drawable.ic_launcher, "我的纠错"));
		list.add(new ContentModel(R.drawable.ic_launcher, "我的推荐"));
	}

	/**
	 * The dialog must be shown before its window content is replaced, so show() comes before
	 * setContentView and the button lookups.
	 */
	public void myDialog() {
		myDialog = new AlertDialog.Builder(Home.this).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.tuichu);

		myDialog.getWindow().findViewById(R.id.tuichu_bt1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
		myDialog.getWindow().findViewById(R.id.tuichu_bt2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming logout clears every key in "personal", including credentials,
						// cached counters and avatar path, then writes state "0" so the next parse
						// reads a guest, before opening the login screen with bz "exit".
						SharedPreferences.Editor editor = sp.edit();
						editor.clear();
						editor.putString("state", "0");
						editor.commit();
						intent = new Intent(Home.this, DengLu.class);
						intent.putExtra("bz", "exit");
						startActivity(intent);
						myDialog.dismiss();
					}
				});
	}

	/**
	 * Double back press to exit. The first press stores the time and shows a hint; a second press
	 * within 2000 ms sends the user to the launcher and kills the process. For example, presses at
	 * 10,000 and 11,500 ms are 1,500 apart, so the app exits; at 10,000 and 12,500 ms the hint
	 * shows again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}

			// Back presses are consumed here, so the activity never finishes through the default
			// back handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Guest advert: posts advertiseId "personal_center_page". On success it shows the first
	 * carousel entry's image under the API host and keeps its clickUrl in result. An empty
	 * carousel list makes get(0) throw.
	 */
	private void getggpic() {
		stringRequest = new StringRequest(Request.Method.POST, gg_url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String str) {
						try {
							// Only JSONException is caught; a missing "result", "data" or
							// "carousel" key gives a null and the toString call throws instead.
							Map mapAll = GjsonUtil.toMap(str);
							if ("success".equals(mapAll.get("result")
									.toString())) {
								String dataStr = mapAll.get("data").toString();
								List<Map<String, Object>> listOF = new ArrayList<Map<String, Object>>();
								Map mapctegory = GjsonUtil.toMap(dataStr);
								String carouselStr = mapctegory.get("carousel")
										.toString();
								listOF = GjsonUtil.json2List(carouselStr);
								mImageLoader.displayImage("http://api.shop.example"
										+ listOF.get(0).get("imgUrl")
												.toString(), iv_gg, options);
								result = listOF.get(0).get("clickUrl")
										.toString();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Parameters start from the map returned by myApplication.getMap(), and
				// request-specific keys are added to that map.
				Map<String, String> params = myApplication.getMap();
				params.put("advertiseId", "personal_center_page");
				return params;
			}
		};
		mQueue.add(stringRequest);
	}
	/**
	 * Version check: any difference between local and server version strings, older or newer,
	 * starts UpdateManager with the server's versionUrl. An equal string does nothing.
	 */
	private void getapp() {
		stringRequest = new StringRequest(Request.Method.POST, app_url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String str) {
						try {
							Map mapAll = GjsonUtil.toMap(str);
							if ("success".equals(mapAll.get("result")
									.toString())) {
								String dataStr = mapAll.get("data").toString();
								Map<String, Object> map = new HashMap<String, Object>();
								map = GjsonUtil.json2Map(dataStr);
								serverVersion = map.get("version")
										.toString();
								if (!localVersion.equals(serverVersion)) {
									// The display lookup's result is not used.
									WindowManager manager = getWindowManager();
									manager.getDefaultDisplay();
									mUpdateManager = new UpdateManager(Home.this, map.get("versionUrl").toString());
									mUpdateManager.checkUpdateInfo();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = myApplication.getMap();
				return params;
			}
		};
		mQueue.add(stringRequest);
	}
	/**
	 * Loads gold, collection and fan counts with the user's credentials, shows them in the header
	 * and caches them in "personal" so the next onCreate shows them before the reply arrives.
	 */
	private void getStatistical() {
		stringRequest = new StringRequest(Request.Method.POST, Statistical_url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String str) {
						try {
							Map mapAll = GjsonUtil.toMap(str);
							String result = mapAll.get("result").toString();
							if ("success".equals(result)) {
								String dataStr = mapAll.get("data").toString();
								Map<String, Object> map = new HashMap<String, Object>();
								map = GjsonUtil.json2Map(dataStr);
								tv_gold.setText(map.get("goldSum").toString());
								tv_sc.setText(map.get("collectNumber")
										.toString());
								tv_fs.setText(map.get("fansNumber").toString());
								// commit() writes synchronously on the UI thread.
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("goldSum", map.get("goldSum")
										.toString());
								editor.putString("collectNumber",
										map.get("collectNumber").toString());
								editor.putString("fansNumber", map
										.get("fansNumber").toString());
								editor.commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = myApplication.getMap();
				params.put("userType", userType);
				params.put("userId", userId);
				params.put("userPwd", userPwd);
				return params;
			}
		};
		mQueue.add(stringRequest);

	}
	/**
	 * Replaces the local relatives table with the server list: all rows are deleted first, then
	 * each relative is inserted. A success reply with an empty list therefore leaves the table
	 * empty.
	 */
	private void getFromService() {
		stringRequest = new StringRequest(Request.Method.POST, desrs_url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String str) {
						try {
							Map mapAll = GjsonUtil.toMap(str);
							String result = mapAll.get("result").toString();
							if ("success".equals(result)) {
								String dataStr = mapAll.get("data").toString();
								desrs_list = GjsonUtil.json2List(dataStr);
								desrsDB.delete_all();
								for (int i = 0; i < desrs_list.size(); i++) {
									// Each optional field falls back to "" when it is null or
									// empty. relativeId and relativeTypeId are read without that
									// guard, so each entry must carry both.
									String id, typeName = "", name = "", birthday = "", mobile = "", province, city, area, address, ssq, stzk, stzkid, grah, grahid, jk, jkid, relativeTypeId;
									id = desrs_list.get(i).get("relativeId").toString();

									if (desrs_list.get(i).get("relativeTypeName") == null
											|| "".equals(desrs_list.get(i).get("relativeTypeName")))
										typeName = "";
									else
										typeName = desrs_list.get(i).get("relativeTypeName").toString();

									if (desrs_list.get(i).get("relativeName") == null
											|| "".equals(desrs_list.get(i).get("relativeName")))
										name = "";
									else
										name = desrs_list.get(i).get("relativeName").toString();

									if (desrs_list.get(i).get("relativeBirthday") == null
											|| "".equals(desrs_list.get(i).get("relativeBirthday")))
										birthday = "";
									else
										birthday = desrs_list.get(i).get(
												"relativeBirthday")
												.toString();

									if (desrs_list.get(i).get("relativeMobile") == null
											|| "".equals(desrs_list.get(i).get("relativeMobile")))
										mobile = "";
									else
										mobile = desrs_list.get(i).get("relativeMobile").toString();
									relativeTypeId = desrs_list.get(i).get(
											"relativeTypeId").toString();

									if (desrs_list.get(i).get("province") == null
											|| "".equals(desrs_list.get(i).get("province")))
										province = "";
									else
										province = desrs_list.get(i).get("province").toString();

									if (desrs_list.get(i).get("city") == null
											|| "".equals(desrs_list.get(i).get("city")))
										city = "";
									else
										city = desrs_list.get(i).get("city").toString();

									if (desrs_list.get(i).get("area") == null
											|| "".equals(desrs_list.get(i).get("area")))
										area = "";
									else
										area = desrs_list.get(i).get("area").toString();

									// Region text is the plain concatenation of the three parts,
									// so province "A", city "B" and an empty area give "AB". It is
									// built before address, and the two are stored as separate
									// columns.
									ssq = province + city + area;
									if (desrs_list.get(i).get("address") == null
											|| "".equals(desrs_list.get(i).get("address")))
										address = "";
									else
										address = desrs_list.get(i).get("address").toString();

									if (desrs_list.get(i).get("physiclals") == null
											|| "".equals(desrs_list.get(i).get("physiclals")))
										stzk = "";
									else
										stzk = desrs_list.get(i).get("physiclals").toString();

									if (desrs_list.get(i).get("physiclalStatusId") == null
											|| "".equals(desrs_list.get(i).get("physiclalStatusId")))
										stzkid = "";
									else
										stzkid = desrs_list.get(i).get("physiclalStatusId").toString();

									if (desrs_list.get(i).get("hobbys") == null
											|| "".equals(desrs_list.get(i).get("hobbys")))
										grah = "";
									else
										grah = desrs_list.get(i).get("hobbys").toString();

									if (desrs_list.get(i).get("hobbyId") == null
											|| "".equals(desrs_list.get(i).get("hobbyId")))
										grahid = "";
									else
										grahid = desrs_list.get(i).get("hobbyId").toString();

									if (desrs_list.get(i).get("avoids") == null
											|| "".equals(desrs_list.get(i).get("avoids")))
										jk = "";
									else
										jk = desrs_list.get(i).get("avoids").toString();

									if (desrs_list.get(i).get("avoidFoodId") == null
											|| "".equals(desrs_list.get(i).get("avoidFoodId")))
										jkid = "";
									else
										jkid = desrs_list.get(i).get("avoidFoodId").toString();

									// The argument order must match MyDesrsDB.insert: address
									// comes before the combined region, and each value is followed
									// by its id column.
									desrsDB.insert(id, typeName, name,
											birthday, mobile, address, ssq,
											stzk, stzkid, grah, grahid, jk,
											jkid, relativeTypeId);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = myApplication.getMap();
				params.put("userType", userType);
				params.put("userId", userId);
				params.put("userPwd", userPwd);
				params.put("userRelativeId", "");
				return params;
			}
		};
		mQueue.add(stringRequest);

	}
	/**
	 * Sent after the personal data screen reports a change: posts account, password, nickname and
	 * icon path, then shows and caches the avatar path from the reply.
	 */
	private void SendPost() {
		stringRequest = new StringRequest(Request.Method.POST, user_url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							Map mapAll = GjsonUtil.toMap(s);
							String result = mapAll.get("result").toString();
							if ("success".equals(result)) {
								user = GjsonUtil.json2Map(mapAll.get("data")
										.toString());

								String tx_url;
								
								// A missing icoUrl becomes "", and the length test before
								// substring keeps paths shorter than four characters from
								// throwing. Those and any non-"http" path get the API host prefix.
								tx_url = user.get("icoUrl") == null ? "" : user.get("icoUrl").toString();
								String foururl = tx_url.length() < 4 ? "" : tx_url.substring(0, 4);
								if("http".equals(foururl)){
									mImageLoader.displayImage(tx_url, tx_ydl, options);
								}else{
									mImageLoader.displayImage("http://api.shop.example"+tx_url, tx_ydl, options);
								}
								// Only tx_url is written back; the nickname and counters in
								// preferences are left as they were.
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("tx_url", tx_url);
								
								editor.commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = myApplication.getMap();
				params.put("userType", userType);
				params.put("account", account);
				params.put("userPwd", userPwd);
				params.put("nickname", nickname);
				params.put("icoUrl", icoUrl);
				return params;
			}
		};
		mQueue.add(stringRequest);
	}
	
	/**
	 * Loads the "relative" reference list into cwDB as id and name pairs.
	 */
	private void GettDateInfor() {
		stringRequest = new StringRequest(Request.Method.POST, Dateurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String str) {
						// The table is cleared before the reply is parsed, so a non-success or
						// unparsable reply leaves it empty.
						cwDB.delete_all();
						try {
							Map mapAll = GjsonUtil.toMap(str);
							if ("success".equals(mapAll.get("result")
									.toString())) {
								String dataStr = mapAll.get("data").toString();
								Map mapctegory = GjsonUtil.toMap(dataStr);
								String baseDataStr = mapctegory.get("baseData")
										.toString();
								cwlist = GjsonUtil.json2List(baseDataStr);
								for (int i = 0; i < cwlist.size(); i++) {
									cwDB.insert(cwlist.get(i).get("id")
											.toString(), cwlist.get(i)
											.get("name").toString());
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = myApplication.getMap();
				params.put("dataCode", "relative");
				return params;
			}
		};
		mQueue.add(stringRequest);
	}
	
	/**
	 * Deep-link dispatch on key=value. For example "filialId=7" gives key "filialId" and value "7"
	 * and opens BaskPicInfor. An unknown key opens nothing, and a string without "=" makes temp[1]
	 * throw.
	 */
	private void fxClick(String str) {
		String[] temp = str.split("=");
		String a_temp = temp[0];
		String b_temp = temp[1];
		if ("goodsId".equals(a_temp)) {
			intent = new Intent(this, GoodsInfor.class);
			intent.putExtra("id", b_temp);
			startActivity(intent);
		} else if ("filialId".equals(a_temp)) {
			intent = new Intent(this, BaskPicInfor.class);
			intent.putExtra("filialId", b_temp);
			startActivity(intent);
		}else if ("loreId".equals(a_temp)) {
			intent = new Intent(this, Encyclopedia_infor.class);
			intent.putExtra("loreId", b_temp);
			startActivity(intent);
		}else if ("newsId".equals(a_temp)) {
			intent = new Intent(this, MessageCenterInfor.class);
			intent.putExtra("id", b_temp);
			startActivity(intent);
		}
	}
	
	private void setclick(String data) {
		String a_temp = "";
		String b_temp = "";
		// Example: "goods:55" gives kind "goods" and value "55" and opens GoodsInfor with id 55.
		// "goods" alone opens Goodslist with all filters empty.
		int num = data.indexOf(":", 0);
		if (num != -1) {
			String[] temp = data.split(":", 2);
			a_temp = temp[0];
			b_temp = temp[1];
		} else {
			a_temp = data;
		}
		// The web view gets the whole original string, not just the part after the colon.
		if ("http".equals(a_temp)) {
			intent = new Intent(Home.this,MessageWebView.class);
			intent.putExtra("content", data);
			startActivity(intent);
		} else if ("goodstype".equals(a_temp)) {
			intent = new Intent(this, Home.class);
			intent.putExtra("bz", "0004");
			startActivity(intent);
		}else if ("goods".equals(a_temp)) {
			if("".equals(b_temp)){
				intent = new Intent(this,Goodslist.class);
				intent.putExtra("themeCode", "");
				intent.putExtra("goodsType", "");
				intent.putExtra("userRelativeId", "");
				intent.putExtra("relativeType", "");
				intent.putExtra("keyWord", "");
				startActivity(intent);
			}else{
				intent = new Intent(this, GoodsInfor.class);
				intent.putExtra("id", b_temp);
				startActivity(intent);
			}
		}else if ("lore".equals(a_temp)) {
			if("".equals(b_temp)){
				intent = new Intent(this, Home.class);
				intent.putExtra("bz", "0002");
				startActivity(intent);
			}else{
				intent = new Intent(this, Encyclopedia_infor.class);
				intent.putExtra("loreId", b_temp);
				startActivity(intent);
			}
		}else if ("filial".equals(a_temp)) {
			if("".equals(b_temp)){
				intent = new Intent(this, Home.class);
				intent.putExtra("bz", "0001");
				startActivity(intent);
			}else{
				intent = new Intent(this, BaskPicInfor.class);
				intent.putExtra("filialId", b_temp);
				startActivity(intent);
			}
		}else if ("theme".equals(a_temp)) {
			if("".equals(b_temp)){
				intent = new Intent(this, Home.class);
				intent.putExtra("bz", "0003");
				startActivity(intent);
			}else{
				intent = new Intent(this,Goodslist.class);
				intent.putExtra("themeCode", b_temp);
				intent.putExtra("goodsType", "");
				intent.putExtra("userRelativeId", "");
				intent.putExtra("relativeType", "");
				intent.putExtra("keyWord", "");
				startActivity(intent);
			}
		}else if ("news".equals(a_temp)) {
			intent = new Intent(this, MessageCenterInfor.class);
			intent.putExtra("id", b_temp);
			intent.putExtra("bz", "tongzhilan");
			startActivity(intent);
		}else if ("login".equals(a_temp)) {
			intent = new Intent(this, DengLu.class);
			intent.putExtra("bz", "0002");
			startActivity(intent);
		}
	}
	
	/**
	 * Writes flag "1" before reading the package version, so the check is not repeated even if the
	 * lookup fails. getapp is called only when the lookup succeeds.
	 */
	private void getLocationVersion() {
		SharedPreferences.Editor editor = versionsp.edit();
		editor.putString("flag", "1");
		editor.commit();
		PackageInfo packageInfo = null;
		try {
			packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			localVersion = packageInfo.versionName;
			getapp();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unregistering here matches the registration in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		versionDB.close();
		unregisterReceiver(myBroadcastReciver);
	}

	/**
	 * Cancels requests in the queue whose tag is this activity each time it stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		mQueue.cancelAll(this);
	}

	/**
	 * Returns true when an active network reports available; otherwise it shows a toast and
	 * returns false. It relies on toast, which onCreate creates after fxClick.
	 */
	private Boolean ifinternetCenect() {
		Boolean available;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			available = true;
		} else {
			toast.toastShow("网络在开小差,请检查后重试");
			available = false;
		}
		return available;
	}
	
	/**
	 * Empty override: results from the login screen started with code 102 are not handled here;
	 * the drawer is updated through the broadcast actions instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	/**
	 * 广播接收者
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		/**
		 * Dispatches on the action: one opens the drawer, one switches the drawer to the logged-in
		 * state and reloads everything, one reloads credentials and the avatar, and three only
		 * reload the counters.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.abel.action.broadcast")) {
				drawerLayout.openDrawer(leftLayout);
			}else if(action.equals("baskpicinfor.abel.action.broadcast")){
				// Login broadcast: switches both header and panel to the logged-in views, reloads
				// credentials and loginstate from preferences, then refetches relatives and
				// counters so the menu rows route to the user screens.
				rl_wdl.setVisibility(View.GONE);
				rl_ydl.setVisibility(View.VISIBLE);
				ll_ydl.setVisibility(View.VISIBLE);
				ll_wdl.setVisibility(View.GONE);
				sp = getSharedPreferences("personal",android.content.Context.MODE_PRIVATE);
				userId = sp.getString("userId", "");
				userPwd = sp.getString("userPwd", "");
				userType = sp.getString("userType", "");
				// As in onCreate, "state" must hold a numeric string here.
				loginstate = Integer.parseInt(sp.getString("state", ""));
				getFromService();
				getStatistical();
				if ("".equals(sp.getString("nickname", "")))
					tv_name.setText("匿名");
				else
					tv_name.setText(sp.getString("nickname", ""));
				// Same absolute-versus-relative avatar rule as onCreate, but loaded without the
				// shared display options, so no placeholder or memory caching setting applies.
				if (sp.getString("tx_url", "").length() > 0) {
					String str = sp.getString("tx_url", "");
					String foururl = str.substring(0, 4);
					if("http".equals(foururl)){
						ImageLoader.getInstance().displayImage(str, tx_ydl);
					}else{
						ImageLoader.getInstance().displayImage("http://api.shop.example"+str, tx_ydl);
					}
				} else {
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wtouxiang);
					tx_ydl.setImageBitmap(bitmap);
				}
			}else if (action.equals("Exchange_To.abel.action.broadcast")) {
				getStatistical();
			}else if (action.equals("PersonalDate.abel.action.broadcast")) {
				// Personal data changed: reloads credentials and the nickname, then SendPost
				// refreshes the avatar with the new account fields.
				sp = getSharedPreferences("personal",android.content.Context.MODE_PRIVATE);
				userId = sp.getString("userId", "");
				userPwd = sp.getString("userPwd", "");
				userType = sp.getString("userType", "");
				account = sp.getString("account", "");
				if ("".equals(sp.getString("nickname", "")))
					tv_name.setText("匿名");
				else
					tv_name.setText(sp.getString("nickname", ""));
				SendPost();
			}else if (action.equals("zxp.abel.action.broadcast")) {
				// These three actions, like the exchange one, only refresh the gold, collection
				// and fan counters.
				getStatistical();
			}else if (action.equals("Goods_TWinfor.abel.action.broadcast")) {
				getStatistical();
			}
		}
	}
}
