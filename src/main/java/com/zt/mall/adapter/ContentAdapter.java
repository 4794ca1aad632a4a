/*
 * Adapts a list of ContentModel entries to list rows that each show an icon and a label. The
 * content_item layout is inflated once per row view, and its two child views are cached in a
 * holder kept as the view's tag.
 */
package com.zt.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvonix.xiaobao.R;
import com.zt.mall.entity.ContentModel;

import java.util.List;

/**
 * 侧滑菜单列表
 */
public class ContentAdapter extends BaseAdapter {

	private Context context;
	private List<ContentModel> list;

	public ContentAdapter(Context context, List<ContentModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ContentModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row brings back its holder from the tag set when it was inflated, so the
		// findViewById lookups run only once per row view. Every call then rebinds the image and
		// the text for the given position.
		viewholder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.content_item, null);
			holder = new viewholder();
			holder.iv = (ImageView) convertView.findViewById(R.id.item_imageview);
			holder.tv = (TextView) convertView.findViewById(R.id.item_textview);
			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}
		holder.iv.setImageResource(list.get(position).getImageResId());
		holder.tv.setText(list.get(position).getText());
		return convertView;
	}

	class viewholder {
		ImageView iv;
		TextView tv;
	}
}
