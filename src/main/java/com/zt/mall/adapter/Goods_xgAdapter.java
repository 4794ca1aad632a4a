/*
 * Binds related-product maps to rows with a title, sale price and picture, using display options
 * built once in the constructor. The constructor calls MyApplication.initImageLoader before it
 * builds those options. The loader field holds the library singleton. getView reuses rows through
 * a viewholder kept in the view tag.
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

/**
 * 
 * 相关产品适配器
 * 
 *
 */
public class Goods_xgAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater mInflater = null;
	DisplayImageOptions options;
	/**
	 * The library singleton, shared with every other user of Universal Image Loader in the
	 * process.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	public Goods_xgAdapter(Context cx, List<Map<String, Object>> list) {

		this.context = cx;
		this.mInflater = LayoutInflater.from(cx);
		this.list = list;
		// 初始化图片加载库
		MyApplication.initImageLoader();
		// While loading, picmoren2 is shown; an empty or null URI, or a failed load, shows
		// picmoren. Loading starts 1000 ms after the request. Images are cached in memory,
		// downsampled by powers of two and decoded as ARGB_8888. new Handler() binds to the Looper
		// of the constructing thread, so the adapter must be built on a thread that has one, such
		// as the main thread.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.picmoren2)
				.showImageForEmptyUri(R.drawable.picmoren)
				.showImageOnFail(R.drawable.picmoren)
				.resetViewBeforeLoading(false).delayBeforeLoading(1000)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.handler(new Handler()).build();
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
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = list.get(position);
		viewholder holder = null;
		if (convertView == null) {
			// Inflated with a null parent and with descendant focus blocked, so child views cannot
			// take focus from the list row.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goodsinfor_xglitview_item,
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
		holder.goodsname.setText(map.get("title").toString());
		holder.goodsprice.setText("￥" + map.get("salePrice"));
		// An empty URL shows the empty-uri picture; a missing imgUrl key throws before the
		// check.
		String str = map.get("imgUrl").toString();
		if (str != null && !"".equals(str)) {
			mImageLoader.displayImage(str, holder.iv, options);
		} else {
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
