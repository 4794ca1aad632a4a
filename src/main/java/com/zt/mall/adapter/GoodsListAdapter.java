/*
 * Fills product list rows with the title, sale price, view count, a struck-through original price
 * and a picture loaded through Universal Image Loader. The caller supplies the data list, the
 * loader and the DisplayImageOptions, so image caching and placeholders are decided outside this
 * adapter. getView reuses rows through a viewholder kept in the view tag and rebinds the fields
 * from the map at the position.
 */
package com.zt.mall.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvonix.xiaobao.R;
import com.zt.mall.view.MyTextView;

import java.util.List;
import java.util.Map;

/**
 * 
 * 产品列表适配器
 * 
 *
 */
public class GoodsListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater mInflater = null;
	/**
	 * Supplied by the caller and passed unchanged to every displayImage call.
	 */
	DisplayImageOptions options;
	private ImageLoader mImageLoader;

	public GoodsListAdapter(Context cx, List<Map<String, Object>> list, ImageLoader imageLoader,DisplayImageOptions options) {

		this.context = cx;
		this.mInflater = LayoutInflater.from(cx);
		this.list = list;
		this.options = options;
		this.mImageLoader=imageLoader;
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
		// The id is the position itself, so it is not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = list.get(position);
		viewholder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goodslist_listview_item,
					null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			// Views are looked up once per inflated row and cached here, so recycled rows skip
			// findViewById.
			holder = new viewholder();
			holder.iv = (ImageView) convertView.findViewById(R.id.goodslist_listview_item_pic);
			holder.goodsname = (MyTextView) convertView.findViewById(R.id.goodslist_listview_item_name);
			holder.goodsprice = (TextView) convertView.findViewById(R.id.goodslist_listview_item_price);
			holder.y_goodsprice = (TextView) convertView.findViewById(R.id.goodslist_listview_item_yprice);
			holder.seenum = (MyTextView) convertView.findViewById(R.id.goodslist_listview_item_clicknum);
			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}
		// 标题 
		holder.goodsname.setText(map.get("title").toString());
		// 价格
		holder.goodsprice.setText("￥" + map.get("salePrice"));
		// 浏览
		holder.seenum.setText("浏览:"+map.get("viewNumber")+"次");
		// 原价
		if(map.get("price")!=null && !"".equals(map.get("price"))){
			// The whole string, currency sign included, gets one strikethrough span, so a price of
			// 99 shows as a crossed-out ￥99. A null or empty price leaves this view as it was.
			String str = "￥"+map.get("price");
	        SpannableString sp=new SpannableString(str);
	        sp.setSpan(new StrikethroughSpan(),0,str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			holder.y_goodsprice.setText(sp);
		}
		// imgUrl is used as a complete URL with no host prefix, and an empty string skips the
		// load.
		String str = map.get("imgUrl").toString();
		if (str != null && !"".equals(str)) {
			mImageLoader.displayImage(str, holder.iv, options);
		}
		return convertView;
	}

	class viewholder {
		ImageView iv;
		MyTextView goodsname;
		TextView goodsprice;
		MyTextView seenum;
		TextView y_goodsprice;
	}
}
