/*
 * Binds exchange-record maps to ListView rows that show a resource title, a trimmed exchange time
 * and the first picture from a JSON image list. Rows are recycled through a viewholder kept in the
 * view's tag. Pictures load through the project's own ImageLoader, which the caller passes in, and
 * each relative image path is prefixed with a fixed host before loading.
 */
package com.zt.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvonix.xiaobao.R;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ImageLoader;
import com.zt.mall.view.MyTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyExChangeListAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;
	private LayoutInflater mInflater = null;
	private ImageLoader imageLoader;
	public MyExChangeListAdapter(Context context,
			List<Map<String, Object>> list, ImageLoader imageLoader) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.imageLoader = imageLoader;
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
		// Ids are plain positions, so they are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> map = list.get(position);
		final viewholder holder;
		if (convertView == null) {
			// Inflation happens only when there is no recycled view. Blocking descendant focus
			// lets row taps reach the ListView's item click handling.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.myexchange_listview_item, null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder = new viewholder();
			holder.iv = (ImageView) convertView.findViewById(R.id.myexchange_listview_item_pic);
			holder.goodsname = (MyTextView) convertView.findViewById(R.id.myexchange_listview_item_goodsname);
			holder.time = (MyTextView) convertView.findViewById(R.id.myexchange_listview_item_time);
			
			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}
		// resTitle, exchangeDateTime and resImg are read with toString(), so each must be present
		// and non-null.
		holder.goodsname.setText(map.get("resTitle").toString());
		String time = map.get("exchangeDateTime").toString();
		// Times longer than three characters lose their last two: "abcd" shows as "ab", while
		// "abc" is shown unchanged.
		if(time.length()>3){
			String datetime = time.substring(0, time.length()-2);
			holder.time.setText(datetime);
		}else{
			holder.time.setText(time);
		}
		List<Map<String,Object>> list2 = new ArrayList<Map<String,Object>>();
		// resImg holds a JSON array; only its first element is used, and an empty array is treated
		// like an entry without imgUrl.
		String ja = map.get("resImg").toString();
		list2 = GjsonUtil.json2List(ja);
		// The first entry's imgUrl is a path appended to the fixed host. A null or empty path
		// skips the load call and leaves the ImageView as it was.
		if(list2.size() > 0 && list2.get(0).get("imgUrl") != null && !"".equals(list2.get(0).get("imgUrl"))){
			String imgUrl =  list2.get(0).get("imgUrl").toString();
			imageLoader.DisplayImage("http://api.shop.example"+imgUrl, holder.iv, false);
		}
		
		return convertView;
	}

	class viewholder {
		ImageView iv;
		MyTextView goodsname;
		MyTextView time;

	}
}
