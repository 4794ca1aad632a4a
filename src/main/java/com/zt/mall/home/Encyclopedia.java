/*
 * A fragment that lists encyclopedia entries fetched page by page from a server by POST, with
 * keyword search, three sort orders and a popup for picking a category. Categories are read from
 * the local EncyclopediaSortDB when it has rows; otherwise GettDateInfor fetches them, stores them
 * and reloads the two category lists. A search, sort change, category pick or pull-to-refresh
 * clears listencyc, sets page to 1 and calls SendPost. SendPost's parameters read the shared
 * fields sortType, loreTypeId, str_content and page. Load-more instead increments page, and the
 * response handler appends the new rows to listencyc.
 */
package com.zt.mall.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.calvonix.xiaobao.R;
import com.zt.mall.adapter.EncylopediaAdapter;
import com.zt.mall.adapter.SortRightAdapter;
import com.zt.mall.db.EncyclopediaSortDB;
import com.zt.mall.encyclopedia.Encyclopedia_infor;
import com.zt.mall.encyclopedia.Release_Encyclopedia;
import com.zt.mall.main.MyApplication;
import com.zt.mall.usercenter.DengLu;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.MyGridView;
import com.zt.mall.view.MyTextView;
import com.zt.mall.view.XListView;
import com.zt.mall.view.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Serves as the click listener for the header controls and as the XListView listener for
 * pull-to-refresh and load-more.
 */
public class Encyclopedia extends Fragment implements OnClickListener,IXListViewListener{
	private View v;
	private Intent intent;
	
	private MyApplication myApplication;
	private ImageView iv_fb,iv_fl,iv_sousou;
	private EditText et_content;
	private String str_content="";
	private ToastShow toast;
	private RelativeLayout rl_fbtime,rl_seenum,rl_collectnum;
	private MyTextView tv_fbtime,tv_seenum,tv_collectnum;
	private LoadingDialog loadingDialog;
	private SharedPreferences sp;
	private int loginstate;
	/*
	 * 分类选择
	 */
	private LinearLayout myLinearlayout;
	private ListView left_lv;
	private MyGridView right_gv;
	private MyTextView right_top_name;
	private PopupWindow mypop;
	private EncyclopediaSortDB sortDB;//分类表的增删改查类
	/**
	 * Raw category rows from the server, replaced by each GettDateInfor response before they are
	 * copied into the database.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	SortLeftLAdapter leftadapter;
	SortRightAdapter rightadapter;
	
	
	
	/**
	 * Entries accumulated across all pages of the current query; the list adapter and the item
	 * click handler both index into it.
	 */
	private List<Map<String, Object>> listencyc = new ArrayList<Map<String, Object>>();
	/*
	 * 百科类表
	 */
	List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
	private XListView listview;
	private EncylopediaAdapter xbkAdapter;
	
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private String url;
	private String sort_url;
	/**
	 * 所有百科的数目
	 */
	private String allnub;
	/*
	 * 分类的两个list
	 * leftlists :左边父分类
	 * right_list:右边子标签
	 */
	private List<Map<String, String>> left_list = new ArrayList<Map<String, String>>();
	/**
	 * Child categories for the chosen parent. The list is reassigned rather than mutated, so
	 * setRightDate must build a new adapter to show it.
	 */
	private List<Map<String, String>> right_list = new ArrayList<Map<String, String>>();
	
	/**
	 * Index into left_list that SortLeftLAdapter highlights; showMyPop does not reset it, so it
	 * persists between popup openings.
	 */
	private int selected=0;
	
	//图片加载器
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/*
	 * 用户id等
	 */
	private String userId="";
	private String userPwd="";
	private String userType="";
	
	/*
	 * 排序  1时间 2浏览 3收藏
	 */
	private String sortType="1";
	/**
	 * One-based page number sent with each request.
	 */
	private int page=1;
	
	/**
	 * Sent as an empty string when no category is chosen. A keyword search clears it, and a
	 * category pick clears the keyword, so the two filters are never sent together.
	 */
	private String loreTypeId="";//分类id
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v=inflater.inflate(R.layout.encyclopedia, null);
		
		// init must run before the listview is used below, because it assigns every view field
		// from the inflated layout.
		init();
		
		toast=new ToastShow(getActivity());
		str_content="";
		MyApplication.initImageLoader();
		mQueue=Volley.newRequestQueue(getActivity());
		
		myApplication=(MyApplication)getActivity().getApplication();
		sp=getActivity().getSharedPreferences("personal", Context.MODE_PRIVATE);
		url="http://api.shop.example/lore/queryList.do";
		sort_url="http://api.shop.example/baseData/query.do";
		sortType="1";
		loadingDialog=new LoadingDialog(getActivity(),"加载中");
		// The stored "state" must parse as an integer. Only 1 counts as logged in, and the saved
		// user fields are read only in that case.
		loginstate=Integer.parseInt(sp.getString("state", ""));
		if(loginstate==1){
			userId=sp.getString("userId", "");
			userPwd=sp.getString("userPwd", "");
			userType=sp.getString("userType", "");
		}
		listview.setDividerHeight(0);
		//分类左右两边数据库的初始化
		sortDB=new EncyclopediaSortDB(getActivity());
		sortDB.open();
		// Any cached rows mean both lists load from the database: parent code "lore_type" fills
		// the left list and "senile_disease" gives the default right list. With an empty table
		// they stay empty until the async fetch completes.
		if(sortDB.getAll().getCount()>0){
			left_list.clear();
			left_list=getInforFromDB("lore_type");
			right_list.clear();
			right_list=getInforFromDB("senile_disease");
		}else{
			//获取数据
			GettDateInfor();
		}
		listencyc.clear();
		// Both true flags pause image loading while the list is scrolled or flung.
		listview.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
		//获取数据
		if(ifinternetCenect()){
			loadingDialog.show();
			SendPost();
		}
		
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				intent=new Intent(getActivity(),Encyclopedia_infor.class);
				// The list position is offset by one before indexing listencyc, so position 3
				// opens entry 2.
				intent.putExtra("loreId", listencyc.get(arg2-1).get("id").toString());
				startActivity(intent);
			}
		});
		return v;
	}

	private void init(){
		
		iv_fb=(ImageView) v.findViewById(R.id.encyclopedia_fb);
		iv_fl=(ImageView) v.findViewById(R.id.encyclopedia_fl);
		et_content=(EditText) v.findViewById(R.id.encyclopedia_sousou_content);
		iv_sousou=(ImageView) v.findViewById(R.id.encyclopedia_sousou_bt);
		rl_fbtime=(RelativeLayout) v.findViewById(R.id.encyclopedia_rl_time);
		tv_fbtime=(MyTextView) v.findViewById(R.id.encyclopedia_time);
		rl_seenum=(RelativeLayout) v.findViewById(R.id.encyclopedia_rl_seenum);
		tv_seenum=(MyTextView) v.findViewById(R.id.encyclopedia_seenum);
		rl_collectnum=(RelativeLayout) v.findViewById(R.id.encyclopedia_rl_collectnum);
		tv_collectnum=(MyTextView) v.findViewById(R.id.encyclopedia_collectnum);
		listview=(XListView) v.findViewById(R.id.encyclopedia_listview);
		iv_fb.setOnClickListener(this);
        iv_fl.setOnClickListener(this);
        iv_sousou.setOnClickListener(this);
        rl_fbtime.setOnClickListener(this);
        rl_seenum.setOnClickListener(this);
        rl_collectnum.setOnClickListener(this);
        
        // Pull-up loading and pull-down refreshing call back into onRefresh and onLoadMore on this
        // fragment.
        listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		// The parameter v shadows the root-view field inside this method, so v here is the clicked
		// view.
		switch (v.getId()) {
		case R.id.encyclopedia_fb:
			// Publishing requires login state 1. Otherwise the login screen opens with extra "bz"
			// set to "0002".
			if(loginstate==1){
				intent =new Intent(getActivity(), Release_Encyclopedia.class);
				startActivity(intent);
			}else{
				intent=new Intent(getActivity(),DengLu.class);
				intent.putExtra("bz", "0002");
				startActivity(intent);
			}
			break;
		case R.id.encyclopedia_fl:
			InputMethodManager imm1 = (InputMethodManager )v.getContext().getSystemService(
				    Context.INPUT_METHOD_SERVICE);
			// Closes the soft keyboard before the popup covers the search box.
			if (imm1.isActive()) {
			    imm1.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);  
			}
			showMyPop();
			break;
		case R.id.encyclopedia_sousou_bt:
			InputMethodManager imm = (InputMethodManager )v.getContext().getSystemService(
				    Context.INPUT_METHOD_SERVICE);
			    if (imm.isActive()) {
			        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);  
			    }
			// Takes the typed keyword, drops any category filter and restarts from page 1.
			str_content=et_content.getText().toString();
			loreTypeId="";
			listencyc.clear();
			page=1;
			if(ifinternetCenect()){
				loadingDialog.show();
				SendPost();
			}
			break;
		case R.id.encyclopedia_rl_time:
			// Each sort header sets sortType, turns its own label red and the other two zise66,
			// and restarts from page 1. The rebuilt adapter then receives the new sortType.
			sortType="1";
			tv_fbtime.setTextColor(getResources().getColor(R.color.red));
			tv_seenum.setTextColor(getResources().getColor(R.color.zise66));
			tv_collectnum.setTextColor(getResources().getColor(R.color.zise66));
			listencyc.clear();
			page=1;
			if(ifinternetCenect()){
				loadingDialog.show();
				SendPost();
			}
			break;
		case R.id.encyclopedia_rl_seenum:
			sortType="2";
			tv_fbtime.setTextColor(getResources().getColor(R.color.zise66));
			tv_seenum.setTextColor(getResources().getColor(R.color.red));
			tv_collectnum.setTextColor(getResources().getColor(R.color.zise66));
			listencyc.clear();
			page=1;
			if(ifinternetCenect()){
				loadingDialog.show();
				SendPost();
			}
			break;
		case R.id.encyclopedia_rl_collectnum:
			sortType="3";
			tv_fbtime.setTextColor(getResources().getColor(R.color.zise66));
			tv_seenum.setTextColor(getResources().getColor(R.color.zise66));
			tv_collectnum.setTextColor(getResources().getColor(R.color.red));
			listencyc.clear();
			page=1;
			if(ifinternetCenect()){
				loadingDialog.show();
				SendPost();
			}
			break;
		default:
			break;
		}
		
	}
	/*
	 * 显示popupwindow
	 */
	public void showMyPop() {
		
		// A new layout and PopupWindow are built on each call, so listeners and adapters are
		// reattached every time.
		myLinearlayout = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.encyclopedia_popupwindow, null);
		left_lv = (ListView) myLinearlayout
				.findViewById(R.id.encyclopedia_popupwindow_left_lv);
		right_gv = (MyGridView) myLinearlayout
				.findViewById(R.id.encyclopedia_popupwindow_right_gv);
		right_top_name = (MyTextView) myLinearlayout
				.findViewById(R.id.encyclopedia_popupwindow_tv);
		
		mypop = new PopupWindow(getActivity());
		mypop.setContentView(myLinearlayout);
		mypop.setBackgroundDrawable(new BitmapDrawable());
		
		// Width is the screen width minus 10 pixels. Height is four fifths of the screen plus 5,
		// so a 1920-pixel-tall display gives 1536 + 5 = 1541.
		mypop.setWidth(getActivity().getWindowManager().getDefaultDisplay()
						.getWidth()-10);
		myLinearlayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
		        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mypop.setHeight(getActivity().getWindowManager().getDefaultDisplay().getHeight()*4/5+5);
		mypop.setAnimationStyle(R.style.PopupAnimation);
		mypop.setOutsideTouchable(true);
		mypop.setFocusable(true);
		// Dims the whole activity window to 0.4 opacity while the popup is up. The dismiss
		// listener below restores 1.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);
		left_lv.setDividerHeight(0);
		setLeftDate();
		setRightDate();
		// Here v is the fragment's root-view field, and the popup drops down below its
		// encyclopedia_rl_view.
		mypop.showAsDropDown(v.findViewById(R.id.encyclopedia_rl_view));
		left_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				// Picking a parent records its index and redraws the highlight. It then loads that
				// parent's children from the database by its DataCode, retitles the panel and
				// rebuilds the right grid.
				selected=postion;
				leftadapter.notifyDataSetChanged();
				right_list=getInforFromDB(left_list.get(postion).get("DataCode"));
				right_top_name.setText(left_list.get(postion).get("name"));
				setRightDate();
			}
		});
		right_gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//按分类搜索
				Map<String, String> map=right_list.get(position);
				// Filters by the child category's id, clears the keyword and its text box,
				// restarts from page 1 and closes the popup.
				loreTypeId=map.get("id");
				str_content="";
				et_content.setText("");
				listencyc.clear();
				page=1;
				if(ifinternetCenect()){
					loadingDialog.show();
					SendPost();
				}
				mypop.dismiss();
			}
		});
		
		mypop.setOnDismissListener(new OnDismissListener() {
            // 在dismiss中恢复透明度  
            @Override
            public void onDismiss() {  
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();  
                lp.alpha = 1f;  
                getActivity().getWindow().setAttributes(lp);  
            }  
        });  
		
	}
	
	/**
	 * 获取数据
	 */
	private void SendPost(){
		// Expects JSON with "result"; on "success", "data" holds "allNumber" and "loreList". Any
		// exception in parsing goes to the catch, which closes the dialog and the indicators.
		stringRequest = new StringRequest(Method.POST, url,new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							list1.clear();
							Map<String, Object> map=GjsonUtil.toMap(response);
							String result=map.get("result").toString();
							if("success".equals(result)){
								String data =map.get("data").toString(); 
								Map<String, Object> map2 = GjsonUtil.toMap(data);
								allnub=map2.get("allNumber").toString();
								String loreList = map2.get("loreList").toString();//全部数据 list
								// An empty list string is replaced with "[]", so it parses to an
								// empty page instead of failing.
								if(loreList==null||"".equals(loreList) ){
									loreList="[]";
								}
								list1=GjsonUtil.getInfoList(loreList);
								listencyc.addAll(list1);
								// Equal sizes after the append mean listencyc was empty before,
								// which is the first page of a query, so a fresh adapter is built.
								// For example, page 1 with 10 rows gives 10 == 10 and a new
								// adapter, while page 2 with 10 more gives 20 != 10 and a notify.
								// An empty first page gives 0 == 0 and shows the empty toast.
								if(listencyc.size()==list1.size()){
									if(listencyc.size()==0){
										toast.toastShow2();
									}
									xbkAdapter = new EncylopediaAdapter(getActivity(), listencyc,sortType,mImageLoader);
									listview.setAdapter(xbkAdapter);
									onLoad();
								}else
								{
									xbkAdapter.notifyDataSetChanged();
									onLoad();
								}
								loadingDialog.dismiss();
							}else{
								// A failure result, a parse exception or a network error also
								// closes the dialog and the list's indicators.
								loadingDialog.dismiss();
								onLoad();
							}
						} catch (Exception e) {
							e.printStackTrace();
							loadingDialog.dismiss();
							onLoad();
						}
					};
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure stops the dialog and both list indicators before the
						// error toast, so the list does not stay in its loading state.
						loadingDialog.dismiss();
						onLoad();
						toast.toastShow("获取数据失败,请稍后重试");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				
				// Starts from the application's base parameter map and adds the query fields for
				// the list request.
				Map<String, String> map=myApplication.getMap();
				map.put("queryType", "1");//列表
				map.put("loreTypeId", loreTypeId);//百科类别id
				map.put("keyWord",str_content);//关键字
				map.put("userId", "");//用户id
				map.put("sortType", sortType);//1时间 2浏览 3收藏 排序方式
				map.put("page", page+"");//页数
				return map;
			}
			
			@Override
			public RetryPolicy getRetryPolicy() {
				// Volley waits 7000 ms and retries once. The 1.0 multiplier adds the current
				// timeout to itself, so the retry waits 14000 ms.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, 1, 1.0f);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
	}
	
	/**
	 * 重左右两边的类转获取数据
	 */
	private void GettDateInfor(){
		//获取数据
		stringRequest = new StringRequest(Method.POST, sort_url,new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Map<String, Object> map=GjsonUtil.toMap(response);
							String result=map.get("result").toString();
							if("success".equals(result)){
								String data =map.get("data").toString(); 
								Map<String, Object> map2 = GjsonUtil.toMap(data);
								String  baseData = map2.get("baseData").toString();
								list=GjsonUtil.json2List(baseData);
								// Clearing before inserting keeps a repeated fetch from
								// duplicating rows.
								sortDB.delete_all();//第一次加载先清空原数据
								for(int i=0;i<list.size();i++){
									// A null or empty iconUrl is stored as an empty string.
									String iconUrll="";
									if(list.get(i).get("iconUrl")!=null){
										if(!"".equals(list.get(i).get("iconUrl"))){
											iconUrll=list.get(i).get("iconUrl").toString();
										}
									}
									// The other six fields are converted with toString without a
									// null check, so each row must carry all of them. The argument
									// order is id, name, icon, parent code, parent name, data code
									// and sort.
									sortDB.insert(list.get(i).get("id").toString(),
											list.get(i).get("name").toString(),
											iconUrll,
											list.get(i).get("parentDataCode").toString(),
											list.get(i).get("parentName").toString(),
											list.get(i).get("dataCode").toString(),
											list.get(i).get("sort").toString());
								}
								// Reloads both lists from the freshly written table, using the
								// same parent codes as the cached path in onCreateView.
								left_list.clear();
								left_list=getInforFromDB("lore_type");
								right_list.clear();
								right_list=getInforFromDB("senile_disease");
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
						
					};
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				
				Map<String, String> map=myApplication.getMap();
				map.put("dataCode", "lore_type");//分类
				return map;
			}
			
			@Override
			public RetryPolicy getRetryPolicy() {
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, 1, 1.0f);
				return retryPolicy;
			}
		};
		mQueue.add(stringRequest);
			
	}
	
	/**
	 * Returns the rows whose parent code equals str, mapping cursor columns 0 to 3 to id, name,
	 * iconUrl and DataCode. A left item's DataCode is later passed back in as the parent code for
	 * its children. An empty cursor yields an empty list.
	 */
	public List<Map<String, String>> getInforFromDB(String str) {
		List<Map<String, String>> list=new ArrayList<Map<String,String>>();
		Cursor c = sortDB.getByparentId(str);
		if (c.getCount() > 0) {
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				Map<String, String> map=new HashMap<String, String>();
				map.put("id", c.getString(0));
				map.put("name", c.getString(1));
				map.put("iconUrl", c.getString(2));
				map.put("DataCode", c.getString(3));
				list.add(map);
				c.moveToNext();
			}

		}
		return list;
	}
	//分类的左边的ListView
	private void setLeftDate(){
		left_lv.setVerticalScrollBarEnabled(false);
		// The adapter reads left_list and selected directly from the fragment, so it reflects them
		// whenever it is notified.
		leftadapter=new SortLeftLAdapter();
		left_lv.setAdapter(leftadapter);
	}
	
	//分类右边的GridView
	private void setRightDate(){
		right_gv.setVerticalScrollBarEnabled(false);
		rightadapter=new SortRightAdapter(getActivity(), right_list);
		right_gv.setAdapter(rightadapter);
	}

	/*
	 * listView的刷新和加载更多
	 */
	@Override
	public void onRefresh() {
		// Resets the query to page 1 like the header actions but shows no loading dialog, since
		// the list's own refresh header is shown and onLoad stops it.
		listencyc.clear();
		page=1;
		if(ifinternetCenect()){
			SendPost();
		}
		
	}

	@Override
	public void onLoadMore() {
			// Requests the next page with the same filters. Its rows are appended, so the size
			// check in SendPost notifies the existing adapter.
			page++;
			if(ifinternetCenect()){
				SendPost();
			}
		
	}
	
	private void onLoad() {
		// "hh" is the 12-hour clock with no AM/PM marker, so 14:05:09 displays as 02:05:09.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String date = sDateFormat.format(curDate);

		// Stops both the refresh and load-more indicators, whichever one was running.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(date);

	}
	/*
	 * 适配
	 */
	
	class SortLeftLAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the enclosing fragment's left_list on each call, so any reassignment is seen
			// on the next redraw.
			return left_list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return left_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewholder holder;
			// The cast holds for lists built by getInforFromDB, which fills them with HashMap
			// instances.
			HashMap<String, String> map=(HashMap<String, String>) left_list.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.sort_left_listview_item, null);
				((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				holder = new viewholder();
				holder.iv = (ImageView) convertView
						.findViewById(R.id.sort_left_lv_item_imageview);
				holder.sortname = (TextView) convertView
						.findViewById(R.id.sort_left_lv_item_name);
				holder.rl=(RelativeLayout) convertView.findViewById(R.id.sort_left_lv_item_rl);
				convertView.setTag(holder);
			} else {
				holder = (viewholder) convertView.getTag();
			}
			// Only the row at index selected gets the white background and red text; every other
			// row is reset, which recycled views need.
			if(position==selected){
				holder.rl.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
				holder.sortname.setTextColor(getActivity().getResources().getColor(R.color.red));
			}else
			{
				holder.rl.setBackgroundColor(getActivity().getResources().getColor(R.color.huisif3));
				holder.sortname.setTextColor(getActivity().getResources().getColor(R.color.balck));
			}
			holder.sortname.setText(map.get("name"));
			
			return convertView;
		}

		class viewholder {
			ImageView iv;
			TextView sortname;
			RelativeLayout rl;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		
		// Hides the soft keyboard whenever the fragment leaves the foreground.
		InputMethodManager imm1 = (InputMethodManager )v.getContext().getSystemService(
			    Context.INPUT_METHOD_SERVICE);
		if (imm1.isActive()) {
		    imm1.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);  
		}
		mQueue.cancelAll(this);
	};
	/*
	 * 关闭数据库连接
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreateView.
		sortDB.close();
	};
	/**
	 * 判断是否有网络连接
	 * 
	 * @return
	 */
	private Boolean ifinternetCenect() {

		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// True only when an active network exists and reports itself available; otherwise shows a
		// toast and returns false.
		Boolean net_ok;
		// 获取网络连接管理的对象
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			net_ok = true;
		} else {
			toast.toastShow("网络在开小差,请检查后重试");
			net_ok = false;
		}
		return net_ok;
	}
}
