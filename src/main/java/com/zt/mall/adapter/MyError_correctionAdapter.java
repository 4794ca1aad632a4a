/*
 * Binds a list of error-report maps to ListView rows, one row per map. Each row shows the goods
 * title, a trimmed time, a shortened report text, the handling reply, a remote goods picture and
 * one of two status icons. getView inflates the row layout only when no recycled view is given,
 * keeps the child views in a viewholder stored as the view's tag, then refills every field from
 * the map at that position. Pictures load through the shared Universal Image Loader singleton,
 * using options built once in the constructor.
 */
package com.zt.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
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

public class MyError_correctionAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;
	private LayoutInflater mInflater = null;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * MyApplication.initImageLoader() is called before the options are built, so it has run before
	 * any displayImage call in getView. resetViewBeforeLoading clears a recycled ImageView before
	 * its new picture arrives. RGB_565 uses two bytes per pixel. The no-argument Handler is bound
	 * to the looper of the thread that constructs the adapter.
	 */
	public MyError_correctionAdapter(Context context,
			List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		MyApplication.initImageLoader();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.picmoren2)  
				.showImageForEmptyUri(R.drawable.picmoren)  
				.showImageOnFail(R.drawable.picmoren)  
				.resetViewBeforeLoading(true)   
				.cacheInMemory(true) 
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.handler(new Handler())
				.build(); 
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
		// Ids are plain positions, so an id follows the slot, not the record, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> map = list.get(position);
		final viewholder holder;
		if (convertView == null) {
			// Inflation happens only when there is no recycled view. Blocking descendant focus
			// stops child views from taking focus, so taps on the row reach the ListView's item
			// click handling.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.myerror_correction_listview_item, null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder = new viewholder();
			holder.iv = (ImageView) convertView
					.findViewById(R.id.myerror_correction_listview_item_pic);
			holder.goodsname = (MyTextView) convertView
					.findViewById(R.id.myerror_correction_listview_item_name);
			holder.time = (MyTextView) convertView
					.findViewById(R.id.myerror_correction_listview_item_time);
			holder.content = (MyTextView) convertView
					.findViewById(R.id.myerror_correction_listview_item_content);
			holder.result = (MyTextView) convertView
					.findViewById(R.id.myerror_correction_listview_item_result);
			holder.state = (ImageView) convertView
					.findViewById(R.id.myerror_correction_listview_item_state);
			// The else branch reads this tag back, so a reused view always carries the holder
			// created with it.
			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}
		// goodsTitle, createTime, errorInfo, goodsImgUrl and dataStatus are read with toString(),
		// so each must be present and non-null.
		holder.goodsname.setText(map.get("goodsTitle").toString());
		String createtime = map.get("createTime").toString();
		// The last two characters of createTime are dropped, so the value must be at least two
		// characters long; for example, a time ending in ".0" loses that suffix.
		holder.time.setText(createtime.substring(0, createtime.length()-2));
		// Text longer than 40 characters is cut to its first 25 plus "...". A 41-character report
		// shows 25 characters and the dots, while a 40-character one is shown whole.
		if(map.get("errorInfo").toString().length()>40){
			String mess = map.get("errorInfo").toString().substring(0, 25);
			holder.content.setText(mess + "...");
		}else{
			holder.content.setText(map.get("errorInfo").toString());
		}
		// The empty case still sets text, because a recycled row would otherwise keep the previous
		// row's reply.
		if(map.get("manageInfo") == null || "".equals(map.get("manageInfo"))){
			holder.result.setText("");
		}else{
			holder.result.setText(map.get("manageInfo").toString());
		}
		mImageLoader.displayImage(map.get("goodsImgUrl").toString(),holder.iv, options);
		// Only the exact string "1" picks the first icon; every other status gets the second.
		if ("1".equals(map.get("dataStatus").toString())) {// 待处理
			holder.state
					.setImageDrawable(context.getResources().getDrawable(
							R.drawable.daichuli));
		} else {// 已处理
			holder.state
					.setImageDrawable(context.getResources().getDrawable(
							R.drawable.yichuli));
		}
		return convertView;
	}

	class viewholder {
		ImageView iv;
		MyTextView goodsname;
		MyTextView time;
		MyTextView result;
		MyTextView content;
		ImageView state;

	}
}
