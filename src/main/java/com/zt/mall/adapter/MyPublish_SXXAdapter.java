/*
 * Binds a user's published posts to ListView rows that show a trimmed post time, the title, and up
 * to three pictures taken from a JSON image list. Rows are recycled through a viewholder in the
 * view's tag. Each bind sets the visibility of all three image views from the image count and
 * loads one picture per visible slot. The Universal Image Loader instance comes from the caller,
 * and the display options are built once in the constructor.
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
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.view.MyTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyPublish_SXXAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;
	private LayoutInflater mInflater = null;
	private ImageLoader mImageLoader;
	DisplayImageOptions options;
	public MyPublish_SXXAdapter(Context context,
			List<Map<String, Object>> list, ImageLoader mImageLoader) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mImageLoader = mImageLoader;
		// Pictures are cached both in memory and on disk. The stub shows while a picture loads,
		// and the fallback picture is used for an empty URI or a failed load. IN_SAMPLE_INT
		// downsamples by a whole-number factor, and RGB_565 uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.picmoren2)  
				.showImageForEmptyUri(R.drawable.picmoren)  
				.showImageOnFail(R.drawable.picmoren)  
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true) 
				.cacheOnDisc(true)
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
		// Ids are plain positions and change meaning if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> map = list.get(position);
		final viewholder holder;
		if (convertView == null) {
			// Inflation happens only when there is no recycled view. Blocking descendant focus
			// keeps the image and text children from taking focus away from the row.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.mypublish_sxx_listview_item, null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder = new viewholder();
			holder.fbtime = (MyTextView) convertView.findViewById(R.id.mypublish_sxx_listview_item_time);
			holder.content = (MyTextView) convertView.findViewById(R.id.mypublish_sxx_listview_item_content);
			holder.ima1 = (ImageView) convertView.findViewById(R.id.mypublish_sxx_listview_item_ima1);
			holder.ima2 = (ImageView) convertView.findViewById(R.id.mypublish_sxx_listview_item_ima2);
			holder.ima3 = (ImageView) convertView.findViewById(R.id.mypublish_sxx_listview_item_ima3);
			
			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}
		
		// dateTime, title and filialImg are read with toString(), so each must be present and
		// non-null. dateTime loses its last two characters, so it needs at least two.
		String t = map.get("dateTime").toString();
		holder.fbtime.setText(t.substring(0, t.length()-2));
		holder.content.setText(map.get("title").toString());
		List<Map<String,Object>> list2 = new ArrayList<Map<String,Object>>();
		String ja = map.get("filialImg").toString();
		// filialImg is parsed as a JSON list. Each entry that is loaded needs a non-null imgUrl
		// path, which is appended to a fixed host.
		list2 = GjsonUtil.json2List(ja);
		// Every branch sets all three visibilities, so a recycled row never keeps slots from its
		// previous post. No images hides all three, one image shows the first slot, two show the
		// first two, and three or more show all three.
		if(list2.size() == 0){
			holder.ima1.setVisibility(View.GONE);
			holder.ima2.setVisibility(View.GONE);
			holder.ima3.setVisibility(View.GONE);
		}else if(list2.size() == 1){
			holder.ima1.setVisibility(View.VISIBLE);
			holder.ima2.setVisibility(View.GONE);
			holder.ima3.setVisibility(View.GONE);
			// With one entry the loop runs once and only the index 0 case loads.
			for (int i = 0; i < list2.size(); i++) {
				if(i==0){
					mImageLoader.displayImage("http://api.shop.example"+list2.get(i).get("imgUrl").toString(), holder.ima1, options);
				}else if(1==i){
					mImageLoader.displayImage("http://api.shop.example"+list2.get(i).get("imgUrl").toString(), holder.ima2, options);
				}else if(2==i){
					mImageLoader.displayImage("http://api.shop.example"+list2.get(i).get("imgUrl").toString(), holder.ima3, options);
				}
			}
		}else if(list2.size() == 2){
			holder.ima1.setVisibility(View.VISIBLE);
			holder.ima2.setVisibility(View.VISIBLE);
			holder.ima3.setVisibility(View.GONE);
			// With two entries the indexes 0 and 1 load into the first two slots; the index 2 case
			// never matches here.
			for (int i = 0; i < list2.size(); i++) {
				if(i==0){
					mImageLoader.displayImage("http://api.shop.example"+list2.get(i).get("imgUrl").toString(), holder.ima1, options);
				}else if(1==i){
					mImageLoader.displayImage("http://api.shop.example"+list2.get(i).get("imgUrl").toString(), holder.ima2, options);
				}else if(2==i){
					mImageLoader.displayImage("http://api.shop.example"+list2.get(i).get("imgUrl").toString(), holder.ima3, options);
				}
			}
		}else{
			holder.ima1.setVisibility(View.VISIBLE);
			holder.ima2.setVisibility(View.VISIBLE);
			holder.ima3.setVisibility(View.VISIBLE);
			// With five entries all three slots show and the loop runs five times. Indexes 3 and 4
			// match no case, so images past the third are never loaded.
			for (int i = 0; i < list2.size(); i++) {
				if(i==0){
					mImageLoader.displayImage("http://api.shop.example"+list2.get(i).get("imgUrl").toString(), holder.ima1, options);
				}else if(1==i){
					mImageLoader.displayImage("http://api.shop.example"+list2.get(i).get("imgUrl").toString(), holder.ima2, options);
				}else if(2==i){
					mImageLoader.displayImage("http://api.shop.example"+list2.get(i).get("imgUrl").toString(), holder.ima3, options);
				}
			}
		}
		
		return convertView;
	}

	class viewholder {
		ImageView ima1;
		ImageView ima2;
		ImageView ima3;
		MyTextView fbtime;
		MyTextView content;

	}
}
