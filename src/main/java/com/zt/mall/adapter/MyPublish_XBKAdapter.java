/*
 * Binds a list of maps to ListView rows that show a picture, a posting time, a title and a count.
 * The constructor stores the list and a flag, then builds one set of image display options that
 * every row shares. getView inflates a row or reuses a recycled one, keeps its child views in a
 * viewholder tag and fills them from the map at that position. Pictures load asynchronously
 * through the shared ImageLoader instance.
 */
package com.zt.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.calvonix.xiaobao.R;
import com.zt.mall.main.MyApplication;
import com.zt.mall.view.MyTextView;

import java.util.List;
import java.util.Map;

public class MyPublish_XBKAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context context;
	private List<Map<String, Object>> list;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Selects the counter. "3" shows the collectNumber value, and any other value, including null,
	 * shows viewNumber.
	 */
	private String bz;

	public MyPublish_XBKAdapter(Context context, List<Map<String, Object>> list,
			String bz) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.bz = bz;

		// Runs before the options are built and before any row is bound, so every displayImage
		// call in getView comes after it.
		MyApplication.initImageLoader();

		// One picture serves as the placeholder while loading, for a missing URI and after a
		// failed load. RGB_565 uses two bytes per pixel instead of four, and memory and disc
		// caching let rows scrolled back into view reuse decoded images.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.xiaobao2)
				.showImageForEmptyUri(R.drawable.xiaobao2)
				.showImageOnFail(R.drawable.xiaobao2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.cacheOnDisc(true).build();

	}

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
		// The position doubles as the id, so ids shift whenever the list contents change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Map<String, Object> map = list.get(position);
		viewholder holder = null;

		// A null convertView means there is no row to recycle. A new row is inflated and its child
		// views are stored in the tag, so later binds skip findViewById.
		if ((convertView == null)) {
			// Blocking descendant focus lets the list take clicks on the whole row instead of its
			// child views.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mypublish_xbk_listview_item, null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder = new viewholder();
			holder.iv = (ImageView) convertView
					.findViewById(R.id.mypublish_xbk_listview_item_pic);
			holder.time = (MyTextView) convertView
					.findViewById(R.id.mypublish_xbk_listview_item_time);
			holder.theme = (MyTextView) convertView
					.findViewById(R.id.mypublish_xbk_listview_item_theme);
			holder.seenum = (MyTextView) convertView
					.findViewById(R.id.mypublish_xbk_listview_item_seenum);
			convertView.setTag(holder);

		} else {
			holder = (viewholder) convertView.getTag();
		}
		if (map.get("title") != null && !"".equals(map.get("title"))) {
			holder.theme.setText(map.get("title").toString());
		}
		if (map.get("dateTime") != null && !"".equals(map.get("dateTime"))) {
			// The last two characters of dateTime are dropped, so a 21-character value shows 19.
			// The value must be at least two characters long.
			String dateTime = map.get("dateTime").toString();
			holder.time.setText("发布时间:"
					+ dateTime.substring(0, dateTime.length() - 2));
		}
		

		if ("3".equals(bz)) {
			holder.seenum.setText("收藏量: "+map.get("collectNumber")+"次");
		} else {
			holder.seenum.setText("浏览量: "+map.get("viewNumber")+"次");
		}
		// titleImg is a path appended to the fixed host. With no image the empty-uri picture
		// replaces a recycled row's old one.
		if (map.get("titleImg") != null && !"".equals(map.get("titleImg"))) {
			String url = "http://api.shop.example"
					+ map.get("titleImg").toString();
			mImageLoader.displayImage(url,holder.iv,options);
		} else {
			mImageLoader.displayImage(null,holder.iv,options);
		}
		return convertView;
	}

	class viewholder {
		ImageView iv;
		MyTextView time, theme, seenum;
	}
	 DisplayImageOptions options;
}
