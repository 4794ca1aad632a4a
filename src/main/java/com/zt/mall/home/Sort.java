/*
 * Runs a two-pane goods category browser with a top-level category list on the left, a grid of
 * subcategories on the right and a banner image above the grid. Category rows are cached in
 * GoodsSortDB. If that table has any row, both panes are filled from it. Otherwise, when a network
 * is available, one POST fetches every category, rewrites the table and then fills the panes from
 * it. Tapping a left row reloads the grid from the table by that row's DataCode and requests the
 * banner ad for it. The banner's stored clickUrl is routed by setclick. All requests are tagged
 * with the fragment and cancelled, and the table closed, in onDestroy.
 */
package com.zt.mall.home;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.calvonix.xiaobao.R;
import com.zt.mall.adapter.SortRightAdapter;
import com.zt.mall.baskpic.BaskPicInfor;
import com.zt.mall.db.GoodsSortDB;
import com.zt.mall.encyclopedia.Encyclopedia_infor;
import com.zt.mall.main.Home;
import com.zt.mall.main.MyApplication;
import com.zt.mall.sort.GoodsInfor;
import com.zt.mall.sort.Goodslist;
import com.zt.mall.usercenter.DengLu;
import com.zt.mall.usercenter.MessageCenterInfor;
import com.zt.mall.usercenter.MessageWebView;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ToastShow;
import com.zt.mall.view.LoadingDialog;
import com.zt.mall.view.MyGridView;
import com.zt.mall.view.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class Sort extends Fragment {
	/**
	 * Root view inflated in onCreateView; init looks up every child view through it.
	 */
	private View v;

	private TextView theme;
	private ListView left_lv;
	private MyGridView right_gv;
	private MyTextView right_top_name;
	SortRightAdapter rightadapter;
	SortLeftLAdapter leftadapter;

	/**
	 * Raw category rows from the latest server response, each a map of JSON fields; used only to
	 * refill the database table.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Top-level category rows built by getInforFromDB; the field is reassigned to a new list
	 * rather than filled in place, and SortLeftLAdapter reads this field directly on each call.
	 */
	private List<Map<String, String>> left_list = new ArrayList<Map<String, String>>();
	/**
	 * Subcategory rows shown in the grid; the grid click handler indexes this list, so it must be
	 * the same list the current SortRightAdapter was built with.
	 */
	private List<Map<String, String>> right_list = new ArrayList<Map<String, String>>();

	/**
	 * Index of the highlighted left row; SortLeftLAdapter compares each position with it to pick
	 * colours.
	 */
	private int selected = 0;

	private GoodsSortDB sortDB;

	private RequestQueue mQueue;

	private StringRequest stringRequest;

	private MyApplication myApplication;

	private ToastShow toast;

	private LoadingDialog fld;

	private String sort_url, gg_url;

	private DisplayImageOptions options, options2;
	private ImageLoader mimageLoader = ImageLoader.getInstance();

	private ImageView iv;
	/**
	 * clickUrl of the banner now shown, written by the getggpic response and read when the banner
	 * is tapped; empty when the category has no ad.
	 */
	private String result = "";

	private Intent intent;
	
	/**
	 * Set just before getggpic is called and read only when Volley builds the request body, so
	 * each banner request carries the category tapped last.
	 */
	private String advertiseId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.sort, null);

		// Views must be bound before left_lv is configured below and before setonclick attaches
		// listeners.
		init();

		toast = new ToastShow(getActivity());

		MyApplication.initImageLoader();

		mQueue = Volley.newRequestQueue(getActivity());

		myApplication = (MyApplication) getActivity().getApplication();

		sort_url = "http://api.shop.example/baseData/query.do";

		gg_url = "http://api.shop.example/advertise/query.do";

		fld = new LoadingDialog(getActivity(), "加载中");

		// Opened here and closed in onDestroy; every getInforFromDB call depends on it being open.
		sortDB = new GoodsSortDB(getActivity());
		sortDB.open();

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.lbmoren)
				.showImageForEmptyUri(R.drawable.lbmoren)
				.showImageOnFail(R.drawable.lbmoren)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisc(true).build();

		// Banner options: while loading or for a null URI the sortmoren drawable shows, while a
		// failed load shows lbmoren.
		options2 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.sortmoren)
				.showImageForEmptyUri(R.drawable.sortmoren)
				.showImageOnFail(R.drawable.lbmoren)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisc(true).build();

		selected = 0;
		left_lv.setDividerHeight(0);

		// Any cached row skips the network entirely, so the cached categories are used as they
		// are; "goods_type" is the parent code of the left rows and "goods_common_type" of the
		// first grid.
		if (sortDB.getAll().getCount() > 0) {
			left_list.clear();
			left_list = getInforFromDB("goods_type");
			setLeftDate();
			right_list.clear();
			right_list = getInforFromDB("goods_common_type");
			setRightDate();
		} else {
			// With no cache and no network both panes stay empty; ifinternetCenect has already
			// shown a toast.
			if (ifinternetCenect()) {
				fld.show();
				GettDateInfor();
			}
		}

		setonclick();

		return v;
	}

	private void init() {
		theme = (TextView) v.findViewById(R.id.sort_theme);
		left_lv = (ListView) v.findViewById(R.id.sort_left_lv);
		right_gv = (MyGridView) v.findViewById(R.id.sort_right_gv);
		iv = (ImageView) v.findViewById(R.id.sort_right_iv);
		right_top_name = (MyTextView) v.findViewById(R.id.sort_right_top_name);
	}

	private void setonclick() {
		left_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
					long arg3) {
				// The first row hides the banner, every other row shows it; the ad is still
				// requested for the first row.
				if (postion == 0) {
					iv.setVisibility(View.GONE);
				} else {
					iv.setVisibility(View.VISIBLE);
				}
				selected = postion;
				// Redraws the rows so getView recolours them against the new selected index.
				leftadapter.notifyDataSetChanged();
				// The tapped row's DataCode is the parent code of its subcategories in the table.
				right_list = getInforFromDB(left_list.get(postion)
						.get("DataCode"));
				right_top_name.setText(left_list.get(postion).get("name"));
				setRightDate();
				// A DataCode of "abc" gives the advertiseId "abc_page".
				advertiseId = left_list.get(postion)
						.get("DataCode")+"_page";
				getggpic();
			}

		});

		right_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The position maps straight into right_list because the grid adapter was built
				// from that same list.
				Map<String, String> map = right_list.get(position);
				Intent intent = new Intent(getActivity(), Goodslist.class);
				intent.putExtra("goodsType", map.get("id"));
				intent.putExtra("themeCode", "");
				intent.putExtra("userRelativeId", "");
				intent.putExtra("relativeType", "");
				intent.putExtra("keyWord", "");
				startActivity(intent);
			}
		});

		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads result at tap time, so a tap before the new ad arrives uses the previous
				// category's link, or "" for none.
				setclick(result);
			}
		});

	}

	private void setLeftDate() {
		left_lv.setVerticalScrollBarEnabled(false);
		// The adapter reads the left_list field on every call, so a later reassignment is picked
		// up after a notify.
		leftadapter = new SortLeftLAdapter();
		left_lv.setAdapter(leftadapter);

	}

	private void setRightDate() {
		right_gv.setVerticalScrollBarEnabled(false);
		// The adapter is given the list at construction, so a reassigned right_list needs a new
		// adapter, which is why one is built on every call.
		rightadapter = new SortRightAdapter(getActivity(), right_list);
		right_gv.setAdapter(rightadapter);
	}

	/**
	 * Expects a JSON body with result and data.baseData, an array of category rows; on "success"
	 * it replaces the cached table and rebuilds both panes from it.
	 */
	private void GettDateInfor() {
		stringRequest = new StringRequest(Request.Method.POST, sort_url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							Map map = GjsonUtil.toMap(arg0);
							String result = map.get("result").toString();
							if ("success".equals(result)) {
								Map dataResult = GjsonUtil.toMap(map.get("data")
										.toString());
								String baseData = dataResult.get("baseData")
										.toString();
								list = GjsonUtil.json2List(baseData);
								// Clears the whole table first, so after the inserts it holds
								// exactly the rows of this response.
								sortDB.delete_all();
								String iconUrl="";
								// An iconUrl that is missing or empty is stored as ""; the other
								// six fields are converted with toString, so every row must carry
								// them.
								for (int i = 0; i < list.size(); i++) {
									if(list.get(i)
											.get("iconUrl")!=null&&!"".equals(list.get(i)
													.get("iconUrl"))){
										iconUrl = list.get(i)
												.get("iconUrl").toString();
									}else{
										iconUrl="";
									}
									sortDB.insert(list.get(i).get("id")
											.toString(), list.get(i).get("name")
											.toString(), iconUrl, list.get(i)
											.get("parentDataCode").toString(),
											list.get(i).get("parentName")
													.toString(), list.get(i)
													.get("dataCode").toString(),
											list.get(i).get("sort").toString());
								}

								// The loading dialog is dismissed on every path: success, a
								// non-success result, a JSON error and a network error.
								fld.dismiss();
								left_list.clear();
								left_list = getInforFromDB("goods_type");
								setLeftDate();
								right_list.clear();
								right_list = getInforFromDB("goods_common_type");
								setRightDate();
							} else {
								fld.dismiss();
								toast.toastShow("未获取到数据");
							}

						} catch (JSONException e) {
							e.printStackTrace();
							fld.dismiss();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						fld.dismiss();
						toast.toastShow("获取数据失败,请稍后重试");
					}
				}) {
			// Starts from the application's parameter map and adds dataCode=goods_type before the
			// request body is built.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map = myApplication.getMap();
				map.put("dataCode", "goods_type");
				return map;
			};

			// 7000 ms timeout with one retry; DefaultRetryPolicy adds timeout times the 1.0
			// multiplier, so the retry waits 14000 ms, about 21 s in the worst case.
			@Override
			public RetryPolicy getRetryPolicy() {
				// 设置超时时间的意思
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, 1, 1.0f);
				return retryPolicy;
			}
		};
		// The tag lets onDestroy cancel this request with cancelAll(this).
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}

	/**
	 * Expects a JSON body with result and data.carousel; only the first carousel entry is used,
	 * its relative imgUrl prefixed with the host and its clickUrl kept for banner taps.
	 */
	private void getggpic() {
		stringRequest = new StringRequest(Request.Method.POST, gg_url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						try {
							Map map = GjsonUtil.toMap(arg0);
							String result = map.get("result").toString();
							if ("success".equals(result)) {
								String data = map.get("data").toString();
								List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
								String carousel = GjsonUtil.toMap(data)
										.get("carousel").toString();
								list = GjsonUtil.json2List(carousel);
								if (list.size() > 0) {
									mimageLoader.displayImage(
											"http://api.shop.example"
													+ list.get(0).get("imgUrl")
															.toString(), iv,
											options2);
									// Sort.this is needed because the local result above shadows
									// the field.
									Sort.this.result = list.get(0).get("clickUrl").toString();
								} else {
									// 该分类没有广告
									mimageLoader.displayImage(null, iv, options2);
									Sort.this.result = "";
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						toast.toastShow("获取数据失败");
					}
				}) {
			// Same base parameters as the category request, keyed here by advertiseId.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map = myApplication.getMap();
				map.put("advertiseId", advertiseId);
				return map;
			};

			@Override
			public RetryPolicy getRetryPolicy() {
				// 设置超时时间的意思
				RetryPolicy retryPolicy = new DefaultRetryPolicy(7000, 1, 1.0f);
				return retryPolicy;
			}
		};
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}

	/**
	 * Builds one map per row whose parent code equals dataCode, taking cursor columns 0 to 3 as
	 * id, name, iconUrl and DataCode; an empty cursor gives an empty list.
	 */
	public List<Map<String, String>> getInforFromDB(String dataCode) {
		List<Map<String, String>> list_as = new ArrayList<Map<String, String>>();
		Cursor c = sortDB.getByparentId(dataCode);

		if (c.getCount() > 0) {
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", c.getString(0));
				map.put("name", c.getString(1));
				map.put("iconUrl", c.getString(2));
				map.put("DataCode", c.getString(3));
				list_as.add(map);
				c.moveToNext();
			}
		}
		return list_as;
	}

	/**
	 * Splits clickUrl at its first colon into a route and its content, so "goods:123" opens
	 * GoodsInfor with id "123", while "goods" alone opens the unfiltered goods list.
	 */
	private void setclick(String result) {
		String url = "";
		String content = "";
		int i = result.indexOf(":", 0);
		if (i != -1) {
			// The limit of 2 keeps any later colons inside content.
			String[] url1 = result.split(":", 2);
			url = url1[0];
			content = url1[1];
		} else {
			url = result;
		}
		if ("http".equals(url)) {
			intent = new Intent(getActivity(), MessageWebView.class);
			intent.putExtra("content", result);
			startActivity(intent);
		} else if ("goodstype".equals(url)) {
			intent = new Intent(getActivity(), Home.class);
			intent.putExtra("bz", "0004");
			startActivity(intent);
		} else if ("goods".equals(url)) {
			if ("".equals(content)) {
				intent = new Intent(getActivity(), Goodslist.class);
				intent.putExtra("themeCode", "");
				intent.putExtra("goodsType", "");
				intent.putExtra("userRelativeId", "");
				intent.putExtra("relativeType", "");
				intent.putExtra("keyWord", "");
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), GoodsInfor.class);
				intent.putExtra("id", content);
				startActivity(intent);
			}
		} else if ("lore".equals(url)) {
			if ("".equals(content)) {
				intent = new Intent(getActivity(), Home.class);
				intent.putExtra("bz", "0002");
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), Encyclopedia_infor.class);
				intent.putExtra("loreId", content);
				startActivity(intent);
			}
		} else if ("filial".equals(url)) {
			if ("".equals(content)) {
				intent = new Intent(getActivity(), Home.class);
				intent.putExtra("bz", "0001");
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), BaskPicInfor.class);
				intent.putExtra("filialId", content);
				startActivity(intent);
			}
		} else if ("theme".equals(url)) {
			if ("".equals(content)) {
				intent = new Intent(getActivity(), Home.class);
				intent.putExtra("bz", "0003");
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), Goodslist.class);
				intent.putExtra("themeCode", content);
				intent.putExtra("goodsType", "");
				intent.putExtra("userRelativeId", "");
				intent.putExtra("relativeType", "");
				intent.putExtra("keyWord", "");
				startActivity(intent);
			}
		} else if ("news".equals(url)) {
			intent = new Intent(getActivity(), MessageCenterInfor.class);
			intent.putExtra("id", content);
			intent.putExtra("bz", "tongzhilan");
			startActivity(intent);
		} else if ("login".equals(url)) {
			intent = new Intent(getActivity(), DengLu.class);
			intent.putExtra("bz", "0002");
			// An empty result, or a route not listed above, starts nothing.
			startActivity(intent);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending requests tagged with this fragment, so their callbacks do not run after
		// it is gone.
		mQueue.cancelAll(this);
		sortDB.close();
	}

	/**
	 * Row adapter over left_list that marks the selected row with a white background and red text,
	 * and gives other rows a grey background.
	 */
	class SortLeftLAdapter extends BaseAdapter {
		@Override
		public int getCount() {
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

		class viewholder {
			ImageView iv;
			MyTextView sortname;
			RelativeLayout rl;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewholder holder;
			// The cast holds because getInforFromDB fills the list with HashMap instances.
			HashMap<String, String> map = (HashMap<String, String>) left_list
					.get(position);
			if (convertView == null) {
				// Blocking descendant focus keeps child views from taking focus, so the ListView's
				// item click still fires.
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.sort_left_listview_item, null);
				((ViewGroup) convertView)
						.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				holder = new viewholder();
				holder.iv = (ImageView) convertView
						.findViewById(R.id.sort_left_lv_item_imageview);
				holder.sortname = (MyTextView) convertView
						.findViewById(R.id.sort_left_lv_item_name);
				holder.rl = (RelativeLayout) convertView
						.findViewById(R.id.sort_left_lv_item_rl);
				convertView.setTag(holder);
			} else {
				holder = (viewholder) convertView.getTag();
			}

			if (position == selected) {
				holder.rl.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.white));
				holder.sortname.setTextColor(getActivity().getResources()
						.getColor(R.color.red));
			} else {
				holder.rl.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.huisif3));
				holder.sortname.setTextColor(getActivity().getResources()
						.getColor(R.color.balck));
			}
			holder.sortname.setText(map.get("name"));

			return convertView;
		}

	}

	/**
	 * 判断网络是否连接 android.permission.ACCESS_NETWORK_STATE
	 */
	private Boolean ifinternetCenect() {
		// Returns false, after showing a toast, when there is no active network or it is
		// unavailable.
		ConnectivityManager cwjManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		} else {
			toast.toastShow("网络在开小差,请检查后重试");
			return false;
		}
	}
}
