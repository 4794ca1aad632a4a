/*
 * Binds review maps to rows holding the review text, author, post time and up to three attached
 * pictures. The pictures come from the filialImg field, a JSON string parsed by
 * GjsonUtil.json2List. Each entry's imgUrl is a path joined to a fixed host and loaded through the
 * shared Universal Image Loader instance with its default options. Every branch sets the
 * visibility of all three image views, so a recycled row never keeps the slot count of the row it
 * showed before. Rows are reused through a viewholder stored in the view tag.
 */
package com.zt.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvonix.xiaobao.R;
import com.zt.mall.utils.GjsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 物品详情中的口碑适配器
 * 
 *
 */
public class Goods_STAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater mInflater = null;

	public Goods_STAdapter(Context cx, List<Map<String, Object>> list) {

		this.context = cx;
		this.mInflater = LayoutInflater.from(cx);
		this.list = list;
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
		// The id is the position, so it changes when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = list.get(position);
		viewholder holder = null;
		if (convertView == null) {
			// Inflated without a parent, so the layout root's params are ignored. Descendant focus
			// is blocked so the row itself stays focusable in the list.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goodsinfor_stlistview_item,
					null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder = new viewholder();
			holder.st_content = (TextView) convertView.findViewById(R.id.goodsinfor_stlistview_item_content);
			holder.uername = (TextView) convertView.findViewById(R.id.goodsinfor_stlistview_item_uername);
			holder.st_time = (TextView) convertView.findViewById(R.id.goodsinfor_stlistview_item_time);
			holder.ima1 = (ImageView) convertView.findViewById(R.id.goodsinfor_stlistview_item_ima1);
			holder.ima2 = (ImageView) convertView.findViewById(R.id.goodsinfor_stlistview_item_ima2);
			holder.ima3 = (ImageView) convertView.findViewById(R.id.goodsinfor_stlistview_item_ima3);
			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}
		//口碑内容
		holder.st_content.setText(map.get("title").toString());
		//用户名
		holder.uername.setText(map.get("author").toString());
		//发布时间
		holder.st_time.setText(map.get("dateTime").toString());
		List<Map<String,Object>> list1=new ArrayList<Map<String,Object>>();
		// A value whose text is exactly null counts as having no pictures and hides all three
		// slots, the same result as an empty parsed list.
		String str=map.get("filialImg").toString();
		if(str!=null && !"null".equals(str)){
			list1 = GjsonUtil.json2List(str);
			// The number of parsed entries decides how many slots are shown: 0 hides all of them,
			// 1 shows the first, 2 shows the first two, and 3 or more shows all three.
			if(list1.size()==0){
				holder.ima1.setVisibility(View.GONE);
				holder.ima2.setVisibility(View.GONE);
				holder.ima3.setVisibility(View.GONE);
			}else if(list1.size()==1){
				holder.ima1.setVisibility(View.VISIBLE);
				holder.ima2.setVisibility(View.GONE);
				holder.ima3.setVisibility(View.GONE);
				// Only index 0 exists in this branch, so only the first slot gets an image and the
				// other arms never run.
				for(int i=0;i<list1.size();i++){
					if(i==0){
						// Universal Image Loader requires its singleton to be initialised before
						// displayImage. No options are passed here, so its defaults apply.
						ImageLoader.getInstance().displayImage("http://api.shop.example"+list1.get(i).get("imgUrl").toString(), holder.ima1);
					}else if(1==i){
						ImageLoader.getInstance().displayImage("http://api.shop.example"+list1.get(i).get("imgUrl").toString(), holder.ima2);
					}else if(2==i){
						ImageLoader.getInstance().displayImage("http://api.shop.example"+list1.get(i).get("imgUrl").toString(), holder.ima3);
					}
				}
			}else if(list1.size()==2){
				holder.ima1.setVisibility(View.VISIBLE);
				holder.ima2.setVisibility(View.VISIBLE);
				holder.ima3.setVisibility(View.GONE);
				for(int i=0;i<list1.size();i++){
					if(i==0){
						ImageLoader.getInstance().displayImage("http://api.shop.example"+list1.get(i).get("imgUrl").toString(), holder.ima1);
					}else if(1==i){
						ImageLoader.getInstance().displayImage("http://api.shop.example"+list1.get(i).get("imgUrl").toString(), holder.ima2);
					}else if(2==i){
						ImageLoader.getInstance().displayImage("http://api.shop.example"+list1.get(i).get("imgUrl").toString(), holder.ima3);
					}
				}
			}else{
				holder.ima1.setVisibility(View.VISIBLE);
				holder.ima2.setVisibility(View.VISIBLE);
				holder.ima3.setVisibility(View.VISIBLE);
				// Indexes past 2 match no arm, so with five entries the slots get entries 0, 1 and
				// 2 and the rest are skipped.
				for(int i=0;i<list1.size();i++){
					if(i==0){
						ImageLoader.getInstance().displayImage("http://api.shop.example"+list1.get(i).get("imgUrl").toString(), holder.ima1);
					}else if(1==i){
						ImageLoader.getInstance().displayImage("http://api.shop.example"+list1.get(i).get("imgUrl").toString(), holder.ima2);
					}else if(2==i){
						ImageLoader.getInstance().displayImage("http://api.shop.example"+list1.get(i).get("imgUrl").toString(), holder.ima3);
					}
				}
			}
		}else{
			// This branch also resets all three slots, so a recycled row shows no pictures left
			// over from its previous item.
			holder.ima1.setVisibility(View.GONE);
			holder.ima2.setVisibility(View.GONE);
			holder.ima3.setVisibility(View.GONE);
		}
		return convertView;
	}

	class viewholder {
		TextView st_content;
		TextView uername;
		TextView st_time;
		ImageView ima1;
		ImageView ima2;
		ImageView ima3;
	}
}
