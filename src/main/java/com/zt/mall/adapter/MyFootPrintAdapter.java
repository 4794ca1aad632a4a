/*
 * Binds browsing-history maps to ListView rows that show a goods title, price, view count, viewing
 * time and a remote picture. Rows are recycled through a viewholder in the view's tag. Pictures
 * load through the Universal Image Loader singleton, using options built once in the constructor
 * after MyApplication.initImageLoader() is called.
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

public class MyFootPrintAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;
	private LayoutInflater mInflater = null;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	public MyFootPrintAdapter(Context context,
			List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		MyApplication.initImageLoader();
		// Downloaded pictures are cached on disk but not in memory, so each display decodes the
		// picture again. IN_SAMPLE_INT downsamples by a whole-number factor, and RGB_565 uses two
		// bytes per pixel. A recycled ImageView is reset before its new picture loads.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.picmoren2)            //加载开始默认的图片
		.showImageForEmptyUri(R.drawable.picmoren)    //URI为空的时候显示的图片
		.showImageOnFail(R.drawable.picmoren)        //加不出来的显示的图片
		.resetViewBeforeLoading(true)                 //图片加载前是否重置
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(false)  //设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)   //设置下载的图片是否缓存在SD卡中
		.build();         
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
		// Ids are plain positions and follow the slot rather than the record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> map = list.get(position);
		final viewholder holder;
		if (convertView == null) {
			// Inflation happens only when there is no recycled view. Blocking descendant focus
			// lets row taps reach the ListView.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.myfootprint_listview_item, null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder = new viewholder();
			holder.iv = (ImageView) convertView
					.findViewById(R.id.myfootprint_listview_item_pic);
			holder.goodsname = (MyTextView) convertView
					.findViewById(R.id.myfootprint_listview_item_name);
			holder.goodsprice = (MyTextView) convertView
					.findViewById(R.id.myfootprint_listview_item_price);
			holder.time = (MyTextView) convertView
					.findViewById(R.id.myfootprint_listview_item_time);
			holder.seenum = (MyTextView) convertView
					.findViewById(R.id.myfootprint_listview_item_seenum);
			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}
		// title, viewNumber and viewDateTime are read with toString(), so each must be present and
		// non-null. salePrice is joined into the string directly, after the currency sign.
		holder.goodsname.setText(map.get("title").toString());
		holder.goodsprice.setText("￥"+map.get("salePrice"));
		String viewNumber = map.get("viewNumber").toString();
		// The last two characters of viewNumber are dropped, so "12.0" shows as "12". The value
		// needs at least two characters.
		holder.seenum.setText("浏览量:" + viewNumber.substring(0, viewNumber.length()-2));
		String time = map.get("viewDateTime").toString();
		// viewDateTime is trimmed the same way and loses its final two characters.
		holder.time.setText(time.substring(0, time.length()-2));
		// A null or empty imgUrl skips the load call entirely, so the ImageView is neither reset
		// nor given the empty-URI picture.
		if(map.get("imgUrl") != null && !"".equals(map.get("imgUrl"))){
			mImageLoader.displayImage(map.get("imgUrl").toString(), holder.iv, options);
		}
		return convertView;
	}

	class viewholder {
		ImageView iv;
		MyTextView goodsname;
		MyTextView goodsprice;
		MyTextView time;
		MyTextView seenum;

	}
}
