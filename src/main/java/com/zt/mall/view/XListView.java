/*
 * A ListView with pull-down refresh and load-more. initWithContext inflates a header and adds it
 * as row 0. onTouchEvent grows or shrinks the header container's height while the user drags. A
 * Scroller, stepped from computeScroll, animates that height back after release. Releasing with
 * the header taller than the content's layout height sets mPullRefreshing and calls onRefresh; the
 * host must later call stopRefresh to collapse it. Load-more fires on a footer tap, on release
 * after an upward drag at the last row, or when a fling stops at the last row. It stays locked
 * until stopLoadMore.
 */
package com.zt.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.calvonix.xiaobao.R;

/**
 * 下拉刷新、上拉加载更多的ListView,头部占第0行
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * -1 means no previous pointer y is known; every action other than DOWN and MOVE resets it, so
	 * the next gesture starts without a stale delta.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * The caller's listener; the superclass always holds this view, which forwards events here.
	 */
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;
	/**
	 * Previous scroll state, kept so onScrollStateChanged can tell a fling that has just ended.
	 */
	private int mScrollState = SCROLL_STATE_IDLE;

	// 头部
	private View mHeaderContainer;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	/**
	 * The content's declared height, used both as the release threshold that starts a refresh and
	 * as the height kept while refreshing.
	 */
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterView;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Set during a drag at the last row when the latest move went up; consumed once on release.
	 */
	private boolean mLoadReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context);
		// The overridden setOnScrollListener only stores the caller's listener, so the superclass
		// has to be given this view directly.
		super.setOnScrollListener(this);

		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		View content = header.findViewById(R.id.xlistview_header_content);
		// Heights are changed on the content's parent, not on the inflated root or the content
		// itself.
		mHeaderContainer = (View) content.getParent();
		mHeaderArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderViewHeight = content.getLayoutParams().height;
		// Not selectable, and it takes position 0, so data rows start at position 1.
		addHeaderView(header, null, false);

		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	/**
	 * Adds or removes the footer only when the flag changes, so repeated calls never attach it
	 * twice.
	 */
	public void setPullLoadEnable(boolean enable) {
		if (enable && !mEnablePullLoad) {
			addFooterView(mFooterView, null, false);
		} else if (!enable && mEnablePullLoad) {
			removeFooterView(mFooterView);
		}
		mEnablePullLoad = enable;
	}

	/**
	 * Does nothing unless refreshing; otherwise it switches the header back to the arrow and
	 * collapses it to 0.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(false);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/**
	 * The visible height is the container's layout-params height, not its measured height.
	 */
	private int getVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		// Clamped at 0 so upward drags cannot make it negative; requestLayout makes the new value
		// take effect.
		mHeaderContainer.getLayoutParams().height = Math.max(height, 0);
		mHeaderContainer.requestLayout();
	}

	/**
	 * While refreshing, the progress bar shows whatever ready is. Otherwise the arrow turns 180
	 * degrees when ready.
	 */
	private void setHeaderState(boolean ready) {
		if (mPullRefreshing) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderArrow.setRotation(ready ? 180 : 0);
			mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}
	}

	/**
	 * Animates toward mHeaderViewHeight while refreshing, or 0 otherwise. Example: height 150,
	 * threshold 100, refreshing, so it scrolls by -50 to 100 over 400 ms. It skips when already
	 * collapsed, or when refreshing with a header no taller than the threshold.
	 */
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		mScroller.startScroll(0, height, 0, finalHeight - height, 400);
		invalidate();
	}

	private void startLoadMore() {
		// Guards against a disabled footer and a load already running, so taps, drags and flings
		// cannot start it twice.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.GONE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the last y when a MOVE arrives with none recorded, so the first delta is not
		// measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Header drags happen only while the header row is visible. Once the header is open,
			// upward moves shrink it even though deltaY is negative.
			if (getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
				// 下拉头部
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / 1.8f));
				if (!mPullRefreshing) {
					setHeaderState(getVisibleHeight() > mHeaderViewHeight);
				}
				// Keeps the list pinned to its top while the header height changes.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1) {
				// 底部上拉
				mLoadReady = deltaY < 0;
				mFooterHint.setText(mLoadReady ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
			}
			break;
		// Covers UP, CANCEL and every other action.
		default:
			mLastY = -1;
			if (mLoadReady) {
				mLoadReady = false;
				startLoadMore();
			}
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only when the header is released taller than the threshold.
				// resetHeaderHeight then settles it at the threshold or at 0.
				if (!mPullRefreshing && getVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(false);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		// Always passed on so normal scrolling and item clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Returns true while the animation runs; postInvalidate asks for the next frame, which
		// calls back here.
		if (mScroller.computeScrollOffset()) {
			setVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动到最后一行时加载更多
		if (scrollState == SCROLL_STATE_IDLE && mScrollState == SCROLL_STATE_FLING && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		// Stored after the comparison so the check above sees the previous state.
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * The host answers onRefresh and onLoadMore, then calls stopRefresh or stopLoadMore to unlock
	 * the view.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
