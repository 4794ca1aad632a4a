/*
 * Shows a list of name maps as checkbox rows and keeps each row's checked state in a map keyed by
 * position. That map is seeded from a comma-separated string of names already chosen. The map is
 * static, so a new adapter replaces the state held by any earlier instance, and other code reads
 * it through getIsSelected.
 */
package com.zt.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.calvonix.xiaobao.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多选列表(身体状况,爱好,忌口)
 */
public class Select_stzkrAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	// 每一行的选中状态, 以位置为键
	public static HashMap<Integer, Boolean> isSelected;

	/**
	 * content为已选的名字, 以","分隔, 这些行初始为选中
	 */
	public Select_stzkrAdapter(Context context, List<Map<String, Object>> list, String content) {
		this.context = context;
		this.list = list;
		isSelected = new HashMap<Integer, Boolean>();
		// A null content is treated as an empty string. Names must match exactly: content "a,b"
		// ticks rows named "a" and "b", but " b" with a leading space would not match.
		List<String> names = Arrays.asList((content == null ? "" : content).split(","));
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, names.contains(list.get(i).get("name").toString()));
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.select_stzk_item, null);
			holder = new ViewHolder();
			holder.cb = (CheckBox) convertView.findViewById(R.id.select_stzk_item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cb.setText(list.get(position).get("name").toString());
		// The state is reapplied on every bind because a recycled row still carries the previous
		// row's tick. The constructor put an entry in the map for each position the list had at
		// that time.
		holder.cb.setChecked(isSelected.get(position));
		return convertView;
	}

	public static class ViewHolder {
		public CheckBox cb;
	}
}
