/*
 * Binds a list of maps to ListView rows that show a picture, a name, a time, a shortened text, a
 * reply text and a status icon. The constructor keeps the context, which getView later uses to
 * load the status drawables, and builds display options that all rows share. getView recycles rows
 * through a viewholder tag and reads every field from the map at that position. recommendImgName,
 * createTime, recommendInfo and recommendDataStatus must be present, because each is read with
 * toString and no null check.
 */
package com.zt.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.calvonix.xiaobao.R;
import com.zt.mall.main.MyApplication;

import java.util.List;
import java.util.Map;

public class MyRecommendAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	/**
	 * getView uses this to fetch the status drawables through getResources.
	 */
	private Context context;
	private List<Map<String, Object>> list;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	public MyRecommendAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;

		// Runs before any row is bound, so getView's displayImage calls come after it.
		MyApplication.initImageLoader();

		// The stub picture differs from the one shown for empty URIs and failures, so a loading
		// image and a missing image look different. RGB_565 halves per-pixel memory compared with
		// a four-byte config.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.picmoren2)
				.showImageForEmptyUri(R.drawable.picmoren)
				.showImageOnFail(R.drawable.picmoren).resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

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
		// The position serves as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Map<String, Object> map = list.get(position);
		viewholder holder = null;

		// Child views are inflated and cached only when no recycled row is offered. Otherwise the
		// holder stored in the tag is reused.
		if ((convertView == null)) {
			// Blocking descendant focus lets the list receive clicks on the row itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.myerror_correction_listview_item, null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder = new viewholder();
			holder.iv = (ImageView) convertView
					.findViewById(R.id.myerror_correction_listview_item_pic);
			holder.goodsname = (TextView) convertView
					.findViewById(R.id.myerror_correction_listview_item_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.myerror_correction_listview_item_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.myerror_correction_listview_item_content);
			holder.result = (TextView) convertView
					.findViewById(R.id.myerror_correction_listview_item_result);
			holder.state = (ImageView) convertView
					.findViewById(R.id.myerror_correction_listview_item_state);
			convertView.setTag(holder);

		} else {
			holder = (viewholder) convertView.getTag();
		}
		holder.goodsname.setText(map.get("recommendImgName").toString());
		// createTime loses its last two characters, so it must be at least two characters long.
		String createTime = map.get("createTime").toString();
		holder.time.setText(createTime.substring(0, createTime.length() - 2));
		
		// If recommendInfo is longer than 40 characters, the row shows its first 25 characters
		// plus an ellipsis. Text of 40 characters or fewer is shown whole.
		if(map.get("recommendInfo").toString().length()>40){
			holder.content.setText(map.get("recommendInfo").toString().substring(0, 25)+"...");
		}else{
			holder.content.setText(map.get("recommendInfo").toString());		
		}
		
		// The else branch clears the text, so a recycled row does not keep the previous row's
		// reply.
		if(map.get("manageInfo")!=null && !"".equals(map.get("manageInfo"))){
			holder.result.setText(map.get("manageInfo").toString());
		}else{
			holder.result.setText("");
		}
		
		// resetViewBeforeLoading in the options clears the reused ImageView when a load starts.
		// Rows without a URL show the empty-uri picture instead of the old image.
		if (map.get("recommendImgUrl") != null
				&& !"".equals(map.get("recommendImgUrl"))) {
			String imgUrl = map.get("recommendImgUrl").toString();
			String url = "http://api.shop.example" +imgUrl;
			mImageLoader.displayImage(url,holder.iv,options);
		} else {
			mImageLoader.displayImage(null,holder.iv,options);
		}
		// Status "1" shows the daichuli icon and any other value shows yichuli. Both branches set
		// the icon, so a recycled row always gets the current status.
		if ("1".equals(map.get("recommendDataStatus").toString())) {
			holder.state.setImageDrawable(context.getResources().getDrawable(R.drawable.daichuli));
		}else{
			holder.state.setImageDrawable(context.getResources().getDrawable(R.drawable.yichuli));
		}
		return convertView;
	}

	class viewholder {
		ImageView iv,state;
		TextView goodsname, result, time, content;
	}
	 DisplayImageOptions options;
}
