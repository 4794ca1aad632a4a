/*
 * Grid adapter that shows one login channel per map: its "name" text and an icon chosen by its
 * "image" code. Each cell keeps its child views in a viewholder stored as the view tag, so
 * recycled views skip findViewById.
 */
package com.zt.mall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvonix.xiaobao.R;

import java.util.List;
import java.util.Map;

public class DengluFSAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context context;
	private List<Map<String, String>> list;

	public DengluFSAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Holds one cell's icon and name views, found only once when the cell is inflated.
	 */
	class viewholder {
		ImageView iv; // 图片
		TextView name; // 名字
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
		// The position doubles as the item id.
		return position;
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		viewholder vh;
		Map<String, String> map = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.denglu_gridview_item, null);
			ViewGroup viewGroup = (ViewGroup) convertView;
			// Blocking descendant focus lets the grid cell itself receive item clicks.
			viewGroup
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			vh = new viewholder();
			vh.iv = (ImageView) convertView
					.findViewById(R.id.denglu_gridview_item_iv);
			vh.name = (TextView) convertView
					.findViewById(R.id.denglu_gridview_item_name);
			convertView.setTag(vh);
		} else {
			vh = (viewholder) convertView.getTag();
		}

		// 名字
		vh.name.setText(map.get("name"));
		// 渠道图片
		if(map.get("image").equals("1")){//淘宝登录
			vh.iv.setImageResource(R.drawable.taobaodl);
		}else if(map.get("image").equals("2")){//QQ登录
			vh.iv.setImageResource(R.drawable.qqdenglu);
		}else if(map.get("image").equals("3")){//微信登录
			vh.iv.setImageResource(R.drawable.weixindl);
		}else if(map.get("image").equals("4")){//微博登录
			vh.iv.setImageResource(R.drawable.weibodl);
		}

		return convertView;
	}

}
