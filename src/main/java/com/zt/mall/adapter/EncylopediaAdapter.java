/*
 * List adapter for published article rows: the title, the posting time, either a view count or a
 * collect count, and a title picture. The picture loads through the shared ImageLoader with one
 * set of options built in the constructor. Each row keeps its child views in a viewholder stored
 * as the view tag, so recycled rows skip findViewById. The bz flag picks the count: "3" shows the
 * collect number, and any other value shows the view number.
 */
package com.zt.mall.adapter;

import android.annotation.SuppressLint;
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
import com.zt.mall.view.MyTextView;

import java.util.List;
import java.util.Map;

public class EncylopediaAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Selects which count a row shows; only "3" is tested.
	 */
	private String bz;
	private ImageLoader mImageLoader;

	public EncylopediaAdapter(Context context,List<Map<String, Object>> list, String bz,ImageLoader mImageLoader) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.bz = bz;
		this.mImageLoader = mImageLoader;
		// A stub while loading, a fallback for empty or failed URIs, RGB_565 decoding and
		// down-scaling; pictures are cached on disk only.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.picmoren2)// 在加载的时候显示的图片
		.showImageForEmptyUri(R.drawable.picmoren)
		.showImageOnFail(R.drawable.picmoren)
		.resetViewBeforeLoading(true)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
		.handler(new Handler())
		.build();
	}

	class viewholder {
		ImageView iv; // 图片
		MyTextView time, theme, seenum;// 时间，主题，浏览量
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
	
	DisplayImageOptions options;

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		viewholder vh;
		Map<String, Object> map = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mypublish_xbk_listview_item,null);
			ViewGroup viewGroup = (ViewGroup) convertView;
			// Blocking descendant focus keeps row clicks going to the list item.
			viewGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			vh = new viewholder();
			vh.iv = (ImageView) convertView.findViewById(R.id.mypublish_xbk_listview_item_pic);
			vh.time = (MyTextView) convertView.findViewById(R.id.mypublish_xbk_listview_item_time);
			vh.theme = (MyTextView) convertView.findViewById(R.id.mypublish_xbk_listview_item_theme);
			vh.seenum = (MyTextView) convertView.findViewById(R.id.mypublish_xbk_listview_item_seenum);
			convertView.setTag(vh);
		} else {
			vh = (viewholder) convertView.getTag();
		}
		//主题 
		if(map.get("title")!=null&&!"".equals(map.get("title"))){
			vh.theme.setText(map.get("title").toString());
		}
		
		//时间
		if(map.get("dateTime")!=null&&!"".equals(map.get("dateTime"))){
			String time = map.get("dateTime").toString();
			// A label goes in front, and the last two characters are dropped; a 21-character value
			// keeps its first 19.
			vh.time.setText("发布时间:"+time.substring(0, time.length()-2));
		}

		if("3".equals(this.bz)){
			// String concatenation turns a missing count into the text "null" instead of throwing.
			vh.seenum.setText("收藏量: "+map.get("collectNumber")+"次");
		}else{
			//浏览量
			vh.seenum.setText("浏览量: "+map.get("viewNumber")+"次");
		}
		
		//图片
		if(map.get("titleImg")!=null&&!"".equals(map.get("titleImg"))){
			String str=map.get("titleImg").toString();
			String imgurl="http://api.shop.example"+str;
			mImageLoader.displayImage(imgurl, vh.iv,options);
		}
		return convertView;
	}

}
