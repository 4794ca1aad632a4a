/*
 * An Activity that lists the current user's own posts in two tabs, sxx and xbk, each paged through
 * POST requests on a Volley queue. The field i records which tab is active. Tab clicks,
 * pull-to-refresh and load-more set or advance that tab's page counter and then call getDateXX or
 * getDateBK. Each response appends the page to that tab's accumulated list, binds a new adapter on
 * the first non-empty page or notifies the existing one, writes the total into the tab title and
 * stops the list's indicators. A credential-error message clears saved preferences and opens
 * DengLu, and the publish button opens a different editor depending on i.
 */
package com.zt.mall.usercenter;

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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.calvonix.xiaobao.R;
import com.zt.mall.adapter.MyPublish_SXXAdapter;
import com.zt.mall.adapter.MyPublish_XBKAdapter;
import com.zt.mall.baskpic.BaskPicInfor;
import com.zt.mall.baskpic.ReleasePic;
import com.zt.mall.encyclopedia.Encyclopedia_infor;
import com.zt.mall.encyclopedia.Release_Encyclopedia;
import com.zt.mall.main.MyApplication;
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
 * Implements IXListViewListener so that both lists send pull-to-refresh and load-more to onRefresh
 * and onLoadMore, which then branch on i.
 */
public class MyPublish extends Activity implements XListView.IXListViewListener{
	private ImageView back; //返回
	private ImageView publish; //发布
	
	private RelativeLayout rl_sxx;
	private RelativeLayout rl_xbk;
	
	private TextView tv_sxx;
	private TextView tv_xbk;
	
	private MyPublish_SXXAdapter sxxAdapter;
	private MyPublish_XBKAdapter xbkAdapter;
	
	private SharedPreferences sp ;
	private XListView listviewsxx;
	private XListView listviewxbk;
	/**
	 * listxx holds every sxx page loaded since the last reset, and it is the list the adapter
	 * shows and item clicks index into. listxx_more holds only the most recent page.
	 */
	private List<Map<String, Object>> listxx = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listxx_more = new ArrayList<Map<String, Object>>();
	/**
	 * Same pair for the xbk tab: listbk accumulates all pages and listbk_more holds the latest
	 * one.
	 */
	private List<Map<String, Object>> listbk = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listbk_more = new ArrayList<Map<String, Object>>();

	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private String sxx_url;
	private String xbk_url;
	private MyApplication myApplication;
	private ToastShow toast;
	private LoadingDialog fld;
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Total count from the last successful response of either tab, shown in the active tab's
     * title.
     */
    private String allNumber; 
    private Intent intent;
    private String userId = "";
    private String userPwd = "";
    private String userType = "";
    /**
     * These are 1-based page numbers sent as the "page" parameter. Load-more increments one before
     * the request, and a network error decrements it again, so the failed page is requested once
     * more next time.
     */
    private int xxpage =1;//载入的哪一页
    private int bxpage =1;
    private int i = 0;//0代表载入晒孝心数据，1代表载入孝百科数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mypublish);
		init();
		fld = new LoadingDialog(this,"加载中");
		toast = new ToastShow(this);
		mQueue = Volley.newRequestQueue(this);
		myApplication=(MyApplication) getApplication();
		sp = getSharedPreferences("personal", MODE_PRIVATE);
		// userId comes from the "personal" preferences, defaulting to an empty string, and is sent
		// with both queries.
		userId = sp.getString("userId", "");
		userPwd = sp.getString("userPwd", "");
		userType = sp.getString("userType", "");
		MyApplication.initImageLoader();
		listviewxbk.setVerticalScrollBarEnabled(false);
		listviewsxx.setVerticalScrollBarEnabled(false);
		// PauseOnScrollListener pauses image loading while the list scrolls or flings and resumes
		// it when scrolling stops.
		listviewxbk.setOnScrollListener(new PauseOnScrollListener(mImageLoader,
				true, true));
		listviewsxx.setOnScrollListener(new PauseOnScrollListener(mImageLoader,
				true, true));
		
		sxx_url="http://api.shop.example/filial/queryList.do";
		xbk_url="http://api.shop.example/lore/queryList.do";
		listviewsxx.setDividerHeight(0);
		listviewxbk.setDividerHeight(0);
		// Only the sxx tab loads at startup, which matches i starting at 0.
		if (ifinternetCenect()) {
			fld.show();
			getDateXX();
		}
		
		rl_sxx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing listxx and resetting the page first makes the response's size check
				// treat the next page as the first one, so a fresh adapter is bound.
				listxx.clear();
				i=0;
				xxpage =1;
				if (ifinternetCenect()) {
					fld.show();
					getDateXX();
				}
			}
		});
		
		rl_xbk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				i=1;
				listbk.clear();
				bxpage=1;
				if (ifinternetCenect()) {
					fld.show();
					getDateBK();
				}
			}
		});
		
	//带参跳转--跳转到晒孝心详情界面
		listviewsxx.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent =new Intent(MyPublish.this, BaskPicInfor.class);
				// The row position is shifted down by one to index listxx, so row 1 opens
				// listxx.get(0).
				intent.putExtra("filialId", listxx.get(position-1).get("id").toString());
				startActivity(intent);
			}
		});
		
		//带参跳转--跳转到孝百科详情界面
		listviewxbk.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(MyPublish.this,Encyclopedia_infor.class);
				intent.putExtra("loreId", listbk.get(position-1).get("id").toString());
				startActivity(intent);
			}
		});
		
		//事件监听----返回
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//事件监听----发布
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the editor that belongs to the tab last selected through i.
				if (i==0) {
					Intent intent=new Intent(MyPublish.this,ReleasePic.class);
					startActivity(intent);
				}else {
					Intent intent=new Intent(MyPublish.this,Release_Encyclopedia.class);
					startActivity(intent);
				}
				
			}
		});
	}

	/**
	 * Fetches page xxpage of the user's sxx posts. It expects JSON with result, and on success
	 * data.allNumber and data.filialList. The parsed rows are appended to listxx.
	 */
	private void getDateXX() {
		stringRequest = new StringRequest(Request.Method.POST, sxx_url,new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						listxx_more.clear();
						try {
							Map<String, Object>  map =GjsonUtil.toMap(response);
							String result = map.get("result").toString();
							if("success".equals(result)){
							
							  String data = map.get("data").toString();
							  Map<String,Object> map2 = GjsonUtil.toMap(data);
							  allNumber= map2.get("allNumber").toString(); //晒孝心总数
							  String list = map2.get("filialList").toString(); //晒孝心数据
                            // An empty list string is replaced by "[]" so that getInfoList always
                            // receives an array.
                            if(list==null||"".equals(list)){
                            	list="[]";
								}
							   tv_sxx.setText("晒孝心("+allNumber+")");
							   tv_sxx.setTextColor(getResources().getColor(R.color.red));
							   tv_xbk.setText("孝百科");
							   tv_xbk.setTextColor(getResources().getColor(R.color.zise66));
							   listxx_more = GjsonUtil.getInfoList(list);
							   listviewxbk.setVisibility(android.view.View.GONE);
							   listviewsxx.setVisibility(android.view.View.VISIBLE);
							   
							   listxx.addAll(listxx_more);
							   fld.dismiss();

								// An empty page shows the no-data toast only on page 1. Later
								// empty pages just stop the list's indicators.
								if (listxx_more.size() == 0) {// 没有数据载入
									if (xxpage == 1) {
										toast.toastShow2();
									}
									onLoadxx();
								} else {
									// Equal sizes mean listxx was empty before this page. For
									// example, a first page of 10 rows gives 10 == 10 and a new
									// adapter is bound, while page 2 gives 20 != 10 and only
									// notifies the existing adapter.
									if (listxx.size() == listxx_more.size()) {
										sxxAdapter = new MyPublish_SXXAdapter(MyPublish.this, listxx,
												mImageLoader);
										listviewsxx.setAdapter(sxxAdapter);
										onLoadxx();

									} else {
										sxxAdapter.notifyDataSetChanged();
										onLoadxx();
									}
								}
								
							}else{
								fld.dismiss();
								String message = map.get("message").toString();
								// When the message contains the credential-error text, all
								// preferences are cleared, state is set to "0" and DengLu is
								// opened with bz=exit. Any other message is shown as a toast.
								if(message.indexOf("用户名密码错误")!=-1){
								   SharedPreferences.Editor editor =sp.edit();
								   editor.clear();
								   editor.putString("state", "0");
								   editor.commit();
								   toast.toastShow3();
								   intent = new Intent(MyPublish.this, DengLu.class);
								   intent.putExtra("bz", "exit");
								   startActivity(intent);
								}else{
									toast.toastShow(message);
								}
								
							}	
						} catch (Exception e) {
							e.printStackTrace();
							fld.dismiss();
							onLoadxx();
							toast.toastShow("获取数据失败,请稍后重试");
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						fld.dismiss();
						onLoadxx();
						// Undoes the increment from onLoadMore. If page 3 fails, xxpage returns to
						// 2, and the next load-more asks for 3 again.
						if (xxpage > 1) {
							xxpage--;
						}
						toast.toastShow("获取数据失败,请稍后重试");
					}

				}) {
			// Volley calls getParams when it builds the body, so "page" takes xxpage as it is at
			// send time. These entries are added to the map returned by myApplication.getMap().
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = myApplication.getMap();
				map.put("queryType", "4");
				map.put("goodsId", "");
				map.put("userId", userId);//当前用户id
				map.put("sortType", "");
				map.put("page", xxpage+"");
				return map;
			}
			
			@Override
			public RetryPolicy getRetryPolicy() {
				// Timeout of 7000 ms with one retry, and a backoff multiplier of 1.0, so the retry
				// also waits 7000 ms.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000,1,1.0f);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
	}
	
	/**
	 * Mirrors getDateXX for the xbk tab. It reads data.loreList, sends queryType "3" with bxpage,
	 * and binds MyPublish_XBKAdapter with the argument "2".
	 */
	private void getDateBK() {
		stringRequest = new StringRequest(Request.Method.POST, xbk_url,new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						listbk_more.clear();
						try {
	                          Map<String, Object>  map =GjsonUtil.toMap(response);
	                          String result = map.get("result").toString();
	                          if("success".equals(result)){
							  String data = map.get("data").toString();
							    Map<String,Object> map2 = GjsonUtil.toMap(data);
							    allNumber= map2.get("allNumber").toString();
							    String list = map2.get("loreList").toString();
							    if(list==null||"".equals(list)){
								   list="[]";	
								}
							    tv_xbk.setText("孝百科("+allNumber+")");
								tv_xbk.setTextColor(getResources().getColor(R.color.red));
								tv_sxx.setText("晒孝心");
								tv_sxx.setTextColor(getResources().getColor(R.color.zise66));
								listbk_more = GjsonUtil.getInfoList(list);
								listviewsxx.setVisibility(android.view.View.GONE);
								listviewxbk.setVisibility(android.view.View.VISIBLE);
							    listbk.addAll(listbk_more);
							    fld.dismiss();

									if (listbk_more.size() == 0) {
										if (bxpage == 1) {//没有数据载入
											toast.toastShow2();
										}
										onLoadbx();
									} else {

										// Same first-page test as the sxx tab: the sizes match
										// only when listbk was empty before this page was
										// appended.
										if (listbk_more.size() == listbk
												.size() && listbk_more.size()!=0) {
											xbkAdapter = new MyPublish_XBKAdapter(
													MyPublish.this,
													listbk, "2");
											listviewxbk
													.setAdapter(xbkAdapter);
											onLoadbx();

										} else {
											xbkAdapter.notifyDataSetChanged();
											onLoadbx();
										}
									}
							} else{
								fld.dismiss();
								String	message = map.get("message").toString();
								if(message.indexOf("用户名密码错误")!=-1){
									   SharedPreferences.Editor editor =sp.edit();
									   editor.clear();
									   editor.putString("state", "0");
									   editor.commit();
									   toast.toastShow3();
									   intent = new Intent(MyPublish.this, DengLu.class);
									   intent.putExtra("bz", "exit");
									   startActivity(intent);
									}else{
										toast.toastShow(message);
									}
								
							} 
						} catch (Exception e) {
							e.printStackTrace();
							fld.dismiss();
							onLoadbx();
							toast.toastShow("获取数据失败,请稍后重试");
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						fld.dismiss();
						toast.toastShow("获取数据失败,请稍后重试");
						onLoadbx();
						// Rolls back bxpage after a failed load-more, in the same way as xxpage.
						if (bxpage > 1) {
							bxpage--;
						}
					}
				}) {

			// Adds the xbk query fields, including the current bxpage, to the map from
			// myApplication.getMap().
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = myApplication.getMap();
				map.put("queryType", "3");
				map.put("loreTypeId", "");
				map.put("keyWord", "");
				map.put("userId", userId);
				map.put("sortType", "");
				map.put("page", bxpage+"");
				return map;
			}
			
			@Override
			public RetryPolicy getRetryPolicy() {
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000,1,1.0f);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
	}
	
	
	/**
	 * Binds the views and enables pull-to-load on both lists. It must run before onCreate touches
	 * listviewsxx and listviewxbk.
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.mypublish_back);
		publish = (ImageView) findViewById(R.id.mypublish_publish);
		
		rl_sxx = (RelativeLayout) findViewById(R.id.mypublish_rl_sxx);
		tv_sxx = (TextView) findViewById(R.id.mypublish_sxx);
		rl_xbk = (RelativeLayout) findViewById(R.id.mypublish_rl_xbk);
		tv_xbk = (TextView) findViewById(R.id.mypublish_xbk);
		
		listviewsxx = (XListView) findViewById(R.id.mypublish_sxx_listview);
		listviewxbk = (XListView) findViewById(R.id.mypublish_xbk_listview);
		
		listviewsxx.setPullLoadEnable(true);
		listviewsxx.setXListViewListener(this);
		  
		listviewxbk.setPullLoadEnable(true);
		listviewxbk.setXListViewListener(this);
	}
	
	/*xlistview控件刷新*/
	@Override
	public void onRefresh() {
		// When the network check fails, the indicators are stopped on both lists, because the
		// active tab is not checked on that path.
		if (ifinternetCenect()) {
			if (i==0) {
				// The list is cleared and the adapter notified before the request, so stale rows
				// vanish at once. The page reset lets the response rebuild the adapter through the
				// size check.
				listxx.clear();
				if (sxxAdapter != null) {
					sxxAdapter.notifyDataSetChanged();
				}
				xxpage = 1;
				getDateXX();
			}else if(i==1){
				listbk.clear();
				if (xbkAdapter != null) {
					xbkAdapter.notifyDataSetChanged();
				}
				bxpage = 1;
				getDateBK();
			}
		} else {
			onLoadxx();
			onLoadbx();
		}
	}

	/*xlistview控件加载更多*/
	@Override
	public void onLoadMore() {
		if (ifinternetCenect()) {
			if (i==0) {
				// The page is incremented before the request, and onErrorResponse decrements it if
				// the request fails.
				xxpage++;
				getDateXX();
			}else if(i==1){
				bxpage++;
				getDateBK();
			}
		} else {
			onLoadxx();
			onLoadbx();
		}
	}

	/*xlistview控件刷新*/
	private void onLoadxx() {
		// Stops both the refresh and load-more animations on the sxx list and stamps it with the
		// current time. It runs on every outcome so the list never stays in a loading state.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = sDateFormat.format(curDate);
		listviewsxx.stopRefresh();
		listviewsxx.stopLoadMore();
		listviewsxx.setRefreshTime(str);
	}
	
	/*xlistview控件刷新*/
	private void onLoadbx() {
		// Same as onLoadxx, but for the xbk list.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = sDateFormat.format(curDate);
		listviewxbk.stopRefresh();
		listviewxbk.stopLoadMore();
		listviewxbk.setRefreshTime(str);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent receives the resume and pause lifecycle callbacks for usage statistics.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mQueue.cancelAll(this);
	}
	
	/**
	 * Returns true only when an active network exists and reports itself available. Otherwise it
	 * shows a connectivity toast and returns false, so callers need no message of their own.
	 */
	private Boolean ifinternetCenect() {
		Boolean ok = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			ok = true;
		} else {
			toast.toastShow("网络在开小差,请检查后重试");
		}
		return ok;
	}
	
}
