/*
 * List adapter that builds one row per map of post data: an author name (shortened when long), the
 * posting time, a title, view and collect counts, an avatar, and up to three attached pictures.
 * Images load through the shared ImageLoader with two option sets built once in the constructor:
 * options for attached pictures and options2 for avatars. Each row keeps its child views in a
 * viewholder stored as the view tag, so recycled rows skip findViewById. When bz is anything other
 * than "baskpic", tapping the avatar opens BaskMore for that author and passes "baskpic" as its bz
 * extra.
 */
package com.zt.mall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.calvonix.xiaobao.R;
import com.zt.mall.baskpic.BaskMore;
import com.zt.mall.utils.GjsonUtil;
import com.zt.mall.view.MyTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaskPicListAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Mode flag; only the value "baskpic" is tested, and that value turns off the avatar click.
	 */
	private String bz;
	private ImageLoader mImageLoader;
		
	public BaskPicListAdapter(Context context,List<Map<String, Object>> list, String bz,ImageLoader mImageLoader){
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.bz = bz;
		this.mImageLoader = mImageLoader;
		
		// Options for attached pictures: a stub while loading, a fallback drawable for empty or
		// failed URIs, RGB_565 decoding and IN_SAMPLE_INT down-scaling to save memory, and a disk
		// cache but no memory cache.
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
		// Options for avatars use one drawable for every state and cache in memory as well as on
		// disk; resetViewBeforeLoading clears a recycled ImageView before its new image arrives.
		options2 = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.xiaobao2)// 在加载的时候显示的图片
		.showImageForEmptyUri(R.drawable.xiaobao2)
		.showImageOnFail(R.drawable.xiaobao2)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
		.handler(new Handler())
		.build();
	}
	/**
	 * Holds one row's child views so they are looked up only when the row is first inflated.
	 */
	class viewholder{
        ImageView iv,ima1,ima2,ima3; //图片
        MyTextView username,fbtime,seenum,collectnum,content;
        LinearLayout ll;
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
		// The row position doubles as the item id.
		return position;
	}
	
	DisplayImageOptions options;
	DisplayImageOptions options2;
	
	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		viewholder vh;
		// map is final so that the click listener below can still read authorId when the avatar is
		// tapped.
		final Map<String, Object> map = list.get(position);
		if(convertView==null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.baskpic_listview_item, null);
			ViewGroup viewGroup = (ViewGroup) convertView;
			// FOCUS_BLOCK_DESCENDANTS stops child views from taking focus, so the list row itself
			// can still receive item clicks.
			viewGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			vh=new viewholder();
			vh.iv=(ImageView)convertView.findViewById(R.id.baskpic_listview_item_tx);
			vh.ima1 = (ImageView)convertView.findViewById(R.id.baskpic_listview_item_ima1);
			vh.ima2 = (ImageView)convertView.findViewById(R.id.baskpic_listview_item_ima2);
			vh.ima3 = (ImageView)convertView.findViewById(R.id.baskpic_listview_item_ima3);
			vh.username = (MyTextView)convertView.findViewById(R.id.baskpic_listview_item_username);
			vh.fbtime = (MyTextView)convertView.findViewById(R.id.baskpic_listview_item_time);
			vh.content = (MyTextView)convertView.findViewById(R.id.baskpic_listview_item_content);
			vh.seenum = (MyTextView)convertView.findViewById(R.id.baskpic_listview_item_seenum);
			vh.collectnum = (MyTextView)convertView.findViewById(R.id.baskpic_listview_item_collectnum);
			convertView.setTag(vh);
		}else{
			vh=(viewholder)convertView.getTag();
		}
		
		//用户名
		if(map.get("author")!=null&&!"".equals(map.get("author"))){
			String name = map.get("author").toString();
			// Names longer than seven characters keep their first two and last two characters; for
			// example, a 10-character "abcdefghij" shows as "ab**ij".
			if(name.length()>7){
				String head = name.substring(0, 2);
				String end = name.substring(name.length()-2, name.length());
				vh.username.setText(head+"**"+end );
			}else{
				vh.username.setText(name);
			}
		}else{
			// A null or empty author shows as the anonymous label.
			vh.username.setText("匿名");
		}	
		
		//时间
		String time = map.get("dateTime").toString();
		// Every row map must carry dateTime, and its last two characters are dropped; a
		// 21-character value shows as its first 19.
		time = time.substring(0, time.length()-2);
		vh.fbtime.setText(time);
		
		//主题
		vh.content.setText(map.get("title").toString());
		
		//浏览量
		vh.seenum.setText("浏览："+map.get("viewNumber").toString()+"次");
		
		//收藏
		vh.collectnum.setText("收藏："+map.get("collectNumber").toString()+"次");
		
		//用户头像
		  if(map.get("iconUrl")!=null&&!"".equals(map.get("iconUrl"))){
			  String iconUrl = map.get("iconUrl").toString();
			  // A non-empty iconUrl needs at least four characters; values that start with "http"
			  // are used as given, and any other value is treated as a path on the fixed server
			  // address.
			  String str = iconUrl.substring(0, 4); 
			  if("http".equals(str)){
				  mImageLoader.displayImage(iconUrl, vh.iv,options2);		
			  }else{
				  mImageLoader.displayImage("http://api.shop.example"+iconUrl, vh.iv,options2);
			  }
		  }else{
			  // No avatar: the empty-uri picture replaces a recycled row's old one.
			  mImageLoader.displayImage(null, vh.iv,options2);
		  }
		  
		
		List<Map<String, Object>> list2 = new ArrayList<Map<String,Object>>();
		String str2 = map.get("filialImg").toString();
		// filialImg must be present and hold JSON that GjsonUtil.json2List turns into a list of
		// maps; each map's "imgUrl" entry is a path on the fixed server address.
		list2 = GjsonUtil.json2List(str2);
		// The picture count sets how many of the three slots are visible: 0 hides all of them, 1
		// shows ima1, 2 shows ima1 and ima2, and 3 or more shows all three.
		if(list2.size()==0){
			vh.ima1.setVisibility(View.GONE);
			vh.ima2.setVisibility(View.GONE);
			vh.ima3.setVisibility(View.GONE);
		}else if(list2.size()==1){
			vh.ima1.setVisibility(View.VISIBLE);
			vh.ima2.setVisibility(View.GONE);
			vh.ima3.setVisibility(View.GONE);
			// Within each branch the index picks the slot, and indexes above 2 are never loaded;
			// with five pictures, only the first three appear.
			for(int i=0;i<list2.size();i++){
				if(i==0){
					mImageLoader.displayImage("http://api.shop.example"+list2.get(i).get("imgUrl").toString(), vh.ima1,options);
				}else if(1==i){
					mImageLoader.displayImage("http://api.shop.example"+list2.get(i).get("imgUrl").toString(), vh.ima2,options);
				}else if(2==i){
					mImageLoader.displayImage("http://api.shop.example"+list2.get(i).get("imgUrl").toString(), vh.ima3,options);
				}
				
			}
			
		}else if(list2.size()==2){
			vh.ima1.setVisibility(View.VISIBLE);
			vh.ima2.setVisibility(View.VISIBLE);
			vh.ima3.setVisibility(View.GONE);
			for(int i=0;i<list2.size();i++){
				if(i==0){
					mImageLoader.displayImage("http://api.shop.example"+list2.get(i).get("imgUrl").toString(), vh.ima1,options);
				}else if(1==i){
					mImageLoader.displayImage("http://api.shop.example"+list2.get(i).get("imgUrl").toString(), vh.ima2,options);
				}else if(2==i){
					mImageLoader.displayImage("http://api.shop.example"+list2.get(i).get("imgUrl").toString(), vh.ima3,options);
				}
				
			}
			
		}else{
			vh.ima1.setVisibility(View.VISIBLE);
			vh.ima2.setVisibility(View.VISIBLE);
			vh.ima3.setVisibility(View.VISIBLE);
			for(int i=0;i<list2.size();i++){
				if(i==0){
					mImageLoader.displayImage("http://api.shop.example"+list2.get(i).get("imgUrl").toString(), vh.ima1,options);
				}else if(1==i){
					mImageLoader.displayImage("http://api.shop.example"+list2.get(i).get("imgUrl").toString(), vh.ima2,options);
				}else if(2==i){
					mImageLoader.displayImage("http://api.shop.example"+list2.get(i).get("imgUrl").toString(), vh.ima3,options);
				}
				
			}
		}
		
		// With bz equal to "baskpic", no listener is attached here.
		if(!"baskpic".equals(bz)){
			vh.iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The context given to the constructor starts BaskMore, and the row map must
					// hold authorId by the time of the tap.
					Intent intent = new Intent(BaskPicListAdapter.this.context,BaskMore.class);
					intent.putExtra("authorId", map.get("authorId").toString());
					intent.putExtra("bz", "baskpic");
					BaskPicListAdapter.this.context.startActivity(intent );
				}
			});
		}
		
		
		return convertView;
	}
	
	
	
	

}
