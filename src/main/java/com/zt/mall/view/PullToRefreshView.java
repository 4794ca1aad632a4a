/*
 * Wraps one scrollable child so the user can pull it down to refresh or up to load more. Child 0
 * is the header, hidden by a negative top margin equal to its height; child 1 is the wrapped view,
 * and the footer added after inflation comes last. All movement is done by changing the header's
 * top margin, which shifts the whole column. onInterceptTouchEvent takes a drag only when the
 * child is at its top or bottom, and onTouchEvent moves the margin. On release it either starts a
 * refresh and calls the listener or springs back. A started refresh locks the view until the
 * caller calls the matching complete method.
 */
package com.zt.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvonix.xiaobao.R;

/**
 * 包住一个GridView或ScrollView,下拉刷新,上拉加载更多
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Values for mPullState, chosen in isRefreshViewScroll and read by onTouchEvent.
	 */
	private static final int PULL_DOWN_STATE = 1;
	private static final int PULL_UP_STATE = 0;

	private View mHeaderView, mFooterView;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	private int mHeaderViewHeight, mFooterViewHeight;
	/**
	 * Raw screen Y of the previous event; raw coordinates are used because this view moves during
	 * the drag.
	 */
	private int mLastMotionY;
	private int mPullState;
	/**
	 * True from a triggered refresh until onHeaderRefreshComplete or onFooterRefreshComplete.
	 * While it is set, touches are swallowed and no drag is intercepted.
	 */
	private boolean mRefreshing = false;

	private ImageView mHeaderImageView;
	private TextView mHeaderTextView, mHeaderUpdateTextView;
	private ProgressBar mHeaderProgressBar, mFooterProgressBar;
	public ImageView mFooterImageView;
	public TextView mFooterTextView;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// The header layout must set a fixed pixel height, because this value is both the hide
		// offset and the trigger distance.
		mHeaderViewHeight = params.height;
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterViewHeight = mFooterView.getLayoutParams().height;
		addView(mFooterView);
		// Index 1 is the first child declared in XML, because the header was already added at
		// index 0. Only an AdapterView or a ScrollView is recognized.
		View view = getChildAt(1);
		if (view instanceof AdapterView<?>) {
			mAdapterView = (AdapterView<?>) view;
		} else if (view instanceof ScrollView) {
			mScrollView = (ScrollView) view;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the child, so later moves arrive
			// in onTouchEvent.
			if (isRefreshViewScroll(y - mLastMotionY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return true;
		}
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Example with a 60 px header and a 50 px footer: the margin starts at -60. Pulling
			// down about 200 px at 0.3 resistance reaches 0 and shows the release label. Pulling
			// up needs the margin at -110, which takes about 167 px.
			int topMargin = changingHeaderViewTopMargin(y - mLastMotionY);
			if (mPullState == PULL_DOWN_STATE) {
				mHeaderTextView.setText(topMargin >= 0 ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
				mHeaderImageView.setRotation(topMargin >= 0 ? 180 : 0);
			} else {
				boolean ready = Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight;
				mFooterTextView.setText(ready ? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
				mFooterImageView.setRotation(ready ? 180 : 0);
			}
			// Updated on every move, so each delta is measured from the previous event, not from
			// the first touch.
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release decides the outcome. A fully shown header starts a header refresh, and a
			// margin at or beyond -(header + footer) starts a footer refresh. Anything else
			// springs back to minus the header height.
			int top = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE && top >= 0) {
				headerRefreshing();
			} else if (mPullState == PULL_UP_STATE && Math.abs(top) >= mHeaderViewHeight + mFooterViewHeight) {
				footerRefreshing();
			} else {
				setHeaderTopMargin(-mHeaderViewHeight);
			}
			break;
		}
		return true;
	}

	/**
	 * 子控件到顶下拉或到底上拉时由本控件处理
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// Moves under 10 px stay with the child, so taps and small scrolls still reach it.
		if (mRefreshing || Math.abs(deltaY) < 10) {
			return false;
		}
		if (mAdapterView != null) {
			View first = mAdapterView.getChildAt(0);
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			// Pull down counts when the list is empty or its first item sits at the top padding.
			// Pull up counts when the last item is visible and its bottom lies within the list.
			if (deltaY > 0 && (first == null || mAdapterView.getFirstVisiblePosition() == 0 && first.getTop() >= mAdapterView.getPaddingTop())) {
				mPullState = PULL_DOWN_STATE;
				return true;
			}
			if (deltaY < 0 && last != null && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& last.getBottom() <= mAdapterView.getHeight()) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			if (deltaY > 0 && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN_STATE;
				return true;
			}
			// The bottom is reached when the content height fits within the visible height plus
			// the scroll offset.
			if (deltaY < 0 && child != null && child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY()) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// The finger delta is scaled by 0.3 for resistance and truncated to int.
		int newTopMargin = (int) (params.topMargin + deltaY * 0.3f);
		// 拉回时不越过初始位置
		if (mPullState == PULL_DOWN_STATE && newTopMargin < -mHeaderViewHeight) {
			// Reversing a pull stops at the resting position instead of revealing the view at the
			// opposite edge.
			newTopMargin = -mHeaderViewHeight;
		} else if (mPullState == PULL_UP_STATE && newTopMargin > -mHeaderViewHeight) {
			newTopMargin = -mHeaderViewHeight;
		}
		setHeaderTopMargin(newTopMargin);
		return newTopMargin;
	}

	private void headerRefreshing() {
		mRefreshing = true;
		// Pins the header fully in view while refreshing.
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		// Without a listener nothing clears the lock except a call to onHeaderRefreshComplete.
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mRefreshing = true;
		// Keeps the header hidden and the footer fully in view while loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * The caller must invoke this when loading ends; besides onFooterRefreshComplete it is the
	 * only way to clear mRefreshing.
	 */
	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderImageView.setRotation(0);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		// Both complete methods return to the same resting margin, which hides both header and
		// footer.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterImageView.setRotation(0);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	public void setRefreshTime(String time) {
		// Shows the localized label followed by the caller's time text.
		mHeaderUpdateTextView.setText(getResources().getString(R.string.pull_to_refresh_header_last_time) + time);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
