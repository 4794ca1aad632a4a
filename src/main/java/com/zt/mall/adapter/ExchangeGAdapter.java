/*
 * Binds each exchangeable item map to a row showing its title, gold cost and first picture, and
 * wires the row's Exchange button to open the Exchange_To activity. getView inflates a row only
 * when none is recycled, caches its child views in a viewholder kept as the view tag, and refills
 * every field from the map at that position on each call. The picture path comes from a JSON
 * string under listResImgApi that GjsonUtil.json2List turns into a list of maps. The list passed
 * in is held directly, so a caller that changes it must call notifyDataSetChanged.
 */
package com.zt.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.calvonix.xiaobao.R;
import com.zt.mall.usercenter.Exchange_To;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.utils.ImageLoader;
import com.zt.mall.view.MyTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 可兑换物品信息适配器
 * 
 *
 */
public class ExchangeGAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater mInflater = null;
	private ImageLoader imageLoader;

	public ExchangeGAdapter(Context cx, List<Map<String, Object>> list, ImageLoader imageLoader) {

		this.context = cx;
		this.mInflater = LayoutInflater.from(cx);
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
		// The row id is simply the position, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the click listener created below can read this row's map.
		final Map<String, Object> map=list.get(position);
		viewholder holder = null;
		if (convertView == null) {
			// Inflating with a null parent ignores the layout root's layout params. Blocking
			// descendant focus stops the button from taking focus away from the list row.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exchange_item,
					null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder = new viewholder();
			holder.iv = (ImageView) convertView.findViewById(R.id.exchange_item_iv);
			holder.name = (MyTextView) convertView.findViewById(R.id.exchange_item_name);
			holder.goldnum = (MyTextView) convertView.findViewById(R.id.exchange_item_goldnum);
			holder.duihuan = (Button) convertView.findViewById(R.id.exchange_item_duihuan);
			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}
		//标题
		holder.name.setText(map.get("title").toString());
		//金币
		holder.goldnum.setText(map.get("resGold").toString());
		//物品图片路径
		Log.i("imgUrl", map.get("listResImgApi").toString());
		List<Map<String,Object>> list1=new ArrayList<Map<String,Object>>();
		String str=map.get("listResImgApi").toString();
		// Only the first parsed entry is used, and its resImgUrl is a path that gets the fixed
		// host prefix. An empty list, or a null or empty resImgUrl, skips the load.
		list1 = GjsonUtil.json2List(str);
		if(list1.size()!=0 && list1.get(0).get("resImgUrl")!=null && !"".equals(list1.get(0).get("resImgUrl"))){
			String goodsImgUrl=list1.get(0).get("resImgUrl").toString();
			//显示图片
			imageLoader.DisplayImage("http://api.shop.example"+goodsImgUrl, holder.iv, false);
		}
		//兑换
		holder.duihuan.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//跳转到兑换页面
				Intent intent=new Intent(context,Exchange_To.class);
				// A new listener is set on every bind, so a recycled button always launches for
				// the row it now shows. The id and title are passed as strings under resId and
				// resTitle.
				intent.putExtra("resId", map.get("id").toString());
				intent.putExtra("resTitle", map.get("title").toString());
				context.startActivity(intent);
			}
			
		});

		return convertView;
	}

	class viewholder {
		ImageView iv;
		MyTextView name;
		MyTextView goldnum;
		Button duihuan;
	}
}
