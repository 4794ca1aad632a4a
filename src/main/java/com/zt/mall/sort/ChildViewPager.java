/*
 * ViewPager that claims every touch sequence for itself and stops ancestors from taking it while
 * the finger is down. When the finger lifts within the system touch slop of where it went down, it
 * reports a tap through OnSingleTouchListener. Paging still runs through the ViewPager's own touch
 * handling, which every event is passed on to.
 */
package com.zt.mall.sort;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 首页广告ViewPager,单击时回调onSingleTouch
 */
public class ChildViewPager extends ViewPager {

	private float downX, downY;
	private int touchSlop;
	private OnSingleTouchListener onSingleTouchListener;

	public ChildViewPager(Context context) {
		this(context, null);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Slop is in pixels, and on ACTION_UP both axes must have moved less than it; with a slop
		// of 16, a 5px drift still counts as a tap and a 20px swipe does not.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//拦截所有事件,由onTouchEvent处理
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
				if (onSingleTouchListener != null) {
					onSingleTouchListener.onSingleTouch();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}
}
