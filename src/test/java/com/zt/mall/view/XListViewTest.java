/*
 * Tests XListView alone under Robolectric, with a four-item ArrayAdapter, a listener that records
 * refresh and load-more calls, and an item click listener that records position and item, all in
 * order in calls. Taps and drags go in as synthetic MotionEvents through dispatchTouchEvent. The
 * main looper is idled for a second after setup and after each gesture, so posted and delayed work
 * runs before the checks.
 */
package com.zt.mall.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private XListView listView;
	private List<String> data = Arrays.asList("父亲", "母亲", "爷爷", "奶奶");
	/**
	 * The tests compare the whole list, so both the order and the number of callbacks count.
	 */
	private List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		listView = new XListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, data));
		listView.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onLoadMore() {
				calls.add("loadMore");
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				calls.add(position + ":" + parent.getItemAtPosition(position));
			}
		});
		// Attaching the list to the activity lets it lay out, so getChildAt finds rows.
		activity.setContentView(listView);
		idle();
	}

	@Test
	public void headerTakesRowZeroAndFooterLoadsMore() {
		// Until pull-load is enabled only the header is added: 4 + 1 = 5 entries, then 6 with the
		// footer.
		assertEquals(data.size() + 1, listView.getAdapter().getCount());
		listView.setPullLoadEnable(true);
		idle();
		assertEquals(data.size() + 2, listView.getAdapter().getCount());

		// 点击第2行: 回调位置2, 数据为data.get(1)
		tap(listView.getChildAt(2 - listView.getFirstVisiblePosition()));
		// The last child is the footer, which is on screen because all four rows fit.
		tap(listView.getChildAt(listView.getChildCount() - 1));
		assertEquals(Arrays.asList("2:" + data.get(1), "loadMore"), calls);
	}

	@Test
	public void pullDownPastHeaderRefreshes() {
		drag(10, 40);
		// A 30-pixel pull gives no callback while a 290-pixel pull does.
		assertEquals(0, calls.size());
		drag(10, 300);
		assertEquals(Arrays.asList("refresh"), calls);
		// Once stopRefresh has been called, the next long pull refreshes again.
		listView.stopRefresh();
		idle();
		drag(10, 300);
		assertEquals(Arrays.asList("refresh", "refresh"), calls);
	}

	private void tap(View row) {
		// The centre of the row, in the list's own coordinates.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			// The move is split into five even steps; from 10 to 300 they land at 68, 126, 184,
			// 242 and 300.
			listView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 5, 0));
		}
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
		idle();
	}

	private void idle() {
		// Running a second of looper time lets delayed messages, such as scroll and reset
		// animations, finish.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}
}
