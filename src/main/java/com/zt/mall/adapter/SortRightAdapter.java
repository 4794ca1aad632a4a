/*
 * Binds a list of string maps to grid cells that each show a name and an icon. The constructor
 * builds display options that all cells share. getView recycles cells through a viewholder tag and
 * sets the name. When an iconUrl is present, it loads that icon from a fixed host through the
 * shared ImageLoader.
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

public class SortRightAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context context;
	/**
	 * Each map supplies "name" and, optionally, "iconUrl" as plain strings.
	 */
	private List<Map<String, String>> list;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	public SortRightAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;

		// Runs before any cell is bound, so getView's displayImage calls come after it.
		MyApplication.initImageLoader();

		// resetViewBeforeLoading clears a reused cell's icon when a new load starts. RGB_565 and
		// in-sample decoding keep each decoded icon small in memory.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.picmoren2)
				.showImageForEmptyUri(R.drawable.picmoren)
				.showImageOnFail(R.drawable.picmoren).resetViewBeforeLoading(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).build();

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Map<String, String> map = list.get(position);
		viewholder holder = null;

		// A cell is inflated and its views cached only when no recycled cell is offered. Otherwise
		// the holder comes from the tag.
		if ((convertView == null)) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.sort_right_gridview_item, null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder = new viewholder();
			holder.iv = (ImageView) convertView
					.findViewById(R.id.sort_right_gridview_item_iv);
			holder.name = (MyTextView) convertView
					.findViewById(R.id.sort_right_gridview_item_name);
			convertView.setTag(holder);

		} else {
			holder = (viewholder) convertView.getTag();
		}
		holder.name.setText(map.get("name"));

		// iconUrl is a path appended to the fixed host. A null or empty value starts no load for
		// this cell.
		if (map.get("iconUrl") != null && !"".equals(map.get("iconUrl"))) {
			String iconUrl = map.get("iconUrl").toString();
			String url = "http://api.shop.example" + iconUrl;

			ImageLoader.getInstance().displayImage(url, holder.iv);
			mImageLoader.displayImage(url,holder.iv,options);
		}
		return convertView;
	}

	class viewholder {
		ImageView iv;
		MyTextView name;
	}
	 DisplayImageOptions options;
}
