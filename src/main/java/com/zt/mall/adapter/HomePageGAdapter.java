/*
 * Binds hot-product maps to home-page rows showing the title, sale price, view count and a
 * picture. Both the image loader and its display options come from the caller, so placeholders and
 * caching are set outside this adapter. Rows are reused through a viewholder kept in the view tag,
 * and every visible field is rewritten on each bind.
 */
package com.zt.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvonix.xiaobao.R;
import com.zt.mall.view.MyTextView;

import java.util.List;
import java.util.Map;

//热门商品
public class HomePageGAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater mInflater = null;
	DisplayImageOptions options;
	/**
	 * Supplied by the caller and used for every row's picture, including the null-URI case.
	 */
	private ImageLoader mImageLoader;

	public HomePageGAdapter(Context cx, List<Map<String, Object>> list, ImageLoader imageLoader,DisplayImageOptions options) {

		this.context = cx;
		this.mInflater = LayoutInflater.from(cx);
		this.list = list;
		this.mImageLoader = imageLoader;
		this.options = options;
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
		// The id is the position, so it shifts when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = list.get(position);
		viewholder holder = null;
		if (convertView == null) {
			// A null parent means the layout root's params are ignored. Blocking descendant focus
			// keeps child views from taking focus from the row.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homepage_goods_item,
					null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder = new viewholder();
			holder.iv = (ImageView) convertView.findViewById(R.id.goods_picname);
			holder.goodsname = (MyTextView) convertView.findViewById(R.id.goods_name);
			holder.goodsprice = (MyTextView) convertView.findViewById(R.id.goods_price);
			holder.seenum = (MyTextView) convertView.findViewById(R.id.goods_seenum);
			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}
		if(map.get("title").toString()!=null){
			holder.goodsname.setText(map.get("title").toString());
		}
		if(map.get("salePrice").toString()!=null){
			holder.goodsprice.setText("￥" + map.get("salePrice"));
		}
		// A missing viewNumber clears the text, so a recycled row does not keep the count of the
		// item it showed before. A value of 12 is shown as 12次浏览.
		if(map.get("viewNumber")!=null){
			holder.seenum.setText(map.get("viewNumber").toString() + "次浏览");
		}else{
			holder.seenum.setText("");
		}
		// A missing imgUrl key throws here; an empty one shows the empty-uri picture.
		String str = map.get("imgUrl").toString();
		if (str != null && !"".equals(str)) {
			mImageLoader.displayImage(str, holder.iv, options);
		}else{
			mImageLoader.displayImage(null, holder.iv, options);
		}
		return convertView;
	}

	class viewholder {
		ImageView iv;
		MyTextView goodsname;
		MyTextView goodsprice;
		MyTextView seenum;
	}
}
