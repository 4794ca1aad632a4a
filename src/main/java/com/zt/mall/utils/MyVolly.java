package com.zt.mall.utils;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.calvonix.xiaobao.R;

/**
 * 
 * 加载图片
 *
 */
public class MyVolly {
	private static RequestQueue requestQueue;
	/**
	 * One request queue is made on the first call and shared by later calls. Each call builds a
	 * new image loader, so the bitmap cache starts empty every time.
	 */
	public static void loadImage(Context context,String url,ImageView imageView){
		//创建一个请求队列
		if(requestQueue==null){
			requestQueue=Volley.newRequestQueue(context.getApplicationContext());
		}
	    //这个对象负责加载图片需要做的所有事情.
		ImageLoader imageLoader = new ImageLoader(requestQueue, new VollyBitMapCache());
		//设置图片加载时显示的图片和加载错误时显示的图片
		ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.picmoren, R.drawable.picmoren);
	   //开始加载
		imageLoader.get(url, listener, 0, 0);
	}
}
