/*
 * Binds followed-user maps to rows with a masked nickname, follower count, follow time and avatar.
 * The adapter builds its own display options in the constructor but uses the image loader passed
 * in. getView reuses rows through a viewholder stored in the view tag and rewrites every field on
 * each bind.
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
import com.zt.mall.view.MyTextView;

import java.util.List;
import java.util.Map;

/**
 * 
 * 我的关注列表适配器
 * 
 *
 */
public class MyAttentionAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater mInflater = null;
	DisplayImageOptions options;
	private ImageLoader imageLoader;

	public MyAttentionAdapter(Context cx, List<Map<String, Object>> list, ImageLoader imageLoader) {

		this.context = cx;
		this.mInflater = LayoutInflater.from(cx);
		this.list = list;
		this.imageLoader = imageLoader;
		// Loading, an empty URI and a failed load all show xiaobao2. The recycled view is reset
		// before loading. Bitmaps are decoded as RGB_565, downsampled by an integer factor, and
		// cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.xiaobao2)
				.showImageForEmptyUri(R.drawable.xiaobao2)
				.showImageOnFail(R.drawable.xiaobao2)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).build();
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
		// The id equals the position and is not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = list.get(position);
		viewholder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.myattention_listview_item,
					null);
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder = new viewholder();
			holder.iv = (ImageView) convertView.findViewById(R.id.myattention_listview_item_pic);
			holder.nikename = (MyTextView) convertView.findViewById(R.id.myattention_listview_item_nikename);
			holder.fensinum = (MyTextView) convertView.findViewById(R.id.myattention_listview_item_fensinum);
			holder.time = (MyTextView) convertView.findViewById(R.id.myattention_listview_item_time);
			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}
		
		//关注用户昵称
		if(map.get("nickName")!=null && !"".equals(map.get("nickName"))){
			String author = map.get("nickName").toString();
			// Names longer than seven characters keep only their first two and last two characters
			// around **, so abcdefghij shows as ab**ij. Names of seven characters or fewer are
			// shown whole.
			if(author.length()>7){
				String str1 = author.substring(0, 2);
				String str2 = author.substring(
						author.length() - 2, author.length());
				holder.nikename.setText(str1+"**"+str2);
			}else{
				holder.nikename.setText(author);
			}
		}else{
			holder.nikename.setText("匿名");
		}
		
		holder.fensinum.setText("粉丝数："+map.get("fansNumber"));
		String time = map.get("attentionDateTime").toString();
		// The last two characters of attentionDateTime are dropped before display, so a
		// 21-character value shows its first 19.
		holder.time.setText("关注时间："+time.subSequence(0, time.length()-2));
		if(map.get("icoUrl")!=null && !"".equals(map.get("icoUrl"))){
			String strtx = map.get("icoUrl").toString();
			// Values that start with http are full URLs and load as they are. Anything else is a
			// path that gets the fixed host prefix. A missing or empty icoUrl passes null, which
			// shows the xiaobao2 picture.
			String foururl = strtx.substring(0, 4);
			if("http".equals(foururl)){
				imageLoader.displayImage(strtx, holder.iv, options);
			}else{
				imageLoader.displayImage("http://api.shop.example"+strtx, holder.iv, options);
			}
		}else{
			imageLoader.displayImage(null, holder.iv, options);
		}
		
		return convertView;
	}

	class viewholder {
		ImageView iv;
		MyTextView nikename;
		MyTextView fensinum;
		MyTextView time;
	}
}
