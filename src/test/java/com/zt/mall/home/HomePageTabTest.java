/*
 * Exercises Home on its first tab (bz 0000) under Robolectric against the test server: banner
 * pictures and the hot-goods grid, stopping the banner's scheduled timer when another tab is
 * chosen, search validation, the message and drawer buttons, and the relative shortcuts both
 * logged out and logged in. home() drains every activity the page starts while being created, so
 * each test's started(...) checks see only starts that the test itself caused. tap() feeds the
 * pager a raw down and up touch pair, and timerThreads() counts live executor threads to show the
 * timer has stopped.
 */
package com.zt.mall.home;

import static com.zt.mall.TestHarness.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.calvonix.xiaobao.R;
import com.zt.mall.TestHarness;
import com.zt.mall.db.MyDesrsDB;
import com.zt.mall.main.Home;
import com.zt.mall.sort.ChildViewPager;
import com.zt.mall.sort.GoodsInfor;
import com.zt.mall.sort.Goodslist;
import com.zt.mall.usercenter.AddDesrs;
import com.zt.mall.usercenter.DengLu;
import com.zt.mall.usercenter.MessageCenter;

/**
 * The 首页 tab in Home: banner, hot goods, search and the relative shortcuts.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTabTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHarness.startServer();
		app = RuntimeEnvironment.getApplication();
		TestHarness.logout(app);
	}

	private Home home() {
		Home home = Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("bz", "0000")).setup().get();
		// Empties the started-activity queue of whatever Home launched during setup.
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
		return home;
	}

	private static void waitCount(final Activity a, final int id, final int n) throws Exception {
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				GridView g = (GridView) a.findViewById(id);
				return g.getAdapter() != null && g.getAdapter().getCount() == n;
			}
		});
		// waitFor's result is not checked here, so the count is asserted again to fail with the
		// actual number.
		assertEquals(n, ((GridView) a.findViewById(id)).getAdapter().getCount());
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t, with the up 50 ms later at the same point (5,5), so
		// the pair reads as a short tap with no movement.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void bannerAndHotGoodsOpenWhatTheyName() throws Exception {
		final Home home = home();
		waitCount(home, R.id.one_gridview, 10);
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The banner group must hold three children before the pager is tapped.
				return ((ViewGroup) home.findViewById(R.id.homepage_viewGroup)).getChildCount() == 3;
			}
		});
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.homepage_viewGroup)).getChildCount());
		// second picture: theme:theme_birthday
		ChildViewPager pager = (ChildViewPager) home.findViewById(R.id.homepage_pager);
		pager.setCurrentItem(1);
		// The banner at index 1 opens Goodslist for its theme, marked with flag homepagelb.
		tap(pager);
		Intent theme = started(home, Goodslist.class);
		assertEquals("theme_birthday", theme.getStringExtra("themeCode"));
		assertEquals("homepagelb", theme.getStringExtra("flag"));
		pager.setCurrentItem(0);
		tap(pager);
		assertEquals("1", started(home, GoodsInfor.class).getStringExtra("id"));

		GridView grid = (GridView) home.findViewById(R.id.one_gridview);
		// Grid position 2 is the third hot item and opens GoodsInfor with id 3.
		grid.performItemClick(null, 2, 2);
		assertEquals("3", started(home, GoodsInfor.class).getStringExtra("id"));
	}

	/** Threads of scheduled executors, as the banner's timer runs on one. */
	private static int timerThreads() {
		int n = 0;
		// Each thread counts once, at its first stack frame inside ScheduledThreadPoolExecutor,
		// thanks to the break.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement f : stack) {
				if (f.getClassName().startsWith("java.util.concurrent.ScheduledThreadPoolExecutor")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	@Test
	public void leavingTheTabStopsTheBannerTimer() throws Exception {
		final Home home = home();
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) home.findViewById(R.id.homepage_viewGroup)).getChildCount() == 3;
			}
		});
		// After the 300 ms idle, the count taken becomes the baseline that includes the banner's
		// timer thread.
		TestHarness.idleFor(300);
		final int running = timerThreads();
		((RadioButton) home.findViewById(R.id.radio_sort)).setChecked(true);
		assertTrue(TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return timerThreads() == running - 1;
			}
		}));
	}

	@Test
	public void searchMessagesAndDrawer() throws Exception {
		Home home = home();
		home.findViewById(R.id.homepage_sousou_bt).performClick();
		// An empty keyword only shows a toast and starts nothing.
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) home.findViewById(R.id.homepage_sousou_content)).setText("按摩");
		home.findViewById(R.id.homepage_sousou_bt).performClick();
		Intent search = started(home, Goodslist.class);
		assertEquals("按摩", search.getStringExtra("keyWord"));
		// A keyword search passes an empty themeCode alongside the keyword.
		assertEquals("", search.getStringExtra("themeCode"));

		home.findViewById(R.id.homepage_xiaoxi).performClick();
		started(home, MessageCenter.class);
		home.findViewById(R.id.homepage_person).performClick();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The drawer button sends a broadcast, and the last one sent must carry this action.
		assertEquals("cn.abel.action.broadcast", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void shortcutsAndTipWhenLoggedOut() throws Exception {
		Home home = home();
		// Logged out, the tip asking the user to log in is visible.
		assertEquals(View.VISIBLE, home.findViewById(R.id.homepage_rl_ts).getVisibility());
		home.findViewById(R.id.homepage_mother).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getWindow().findViewById(R.id.mydialog_bt1).performClick();
		Intent look = started(home, Goodslist.class);
		assertEquals("mother", look.getStringExtra("relativeType"));
		// Logged out, the first dialog button opens the relative's goods with an empty
		// userRelativeId.
		assertEquals("", look.getStringExtra("userRelativeId"));

		home.findViewById(R.id.homepage_gmother).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.mydialog_bt2).performClick();
		Intent login = started(home, DengLu.class);
		// The second dialog button opens login, carrying where it came from and the relative's
		// title.
		assertEquals("home", login.getStringExtra("bz"));
		assertEquals("奶奶", login.getStringExtra("bz_relative"));

		home.findViewById(R.id.homepage_rl_ts_bt).performClick();
		assertEquals("home_tx", started(home, DengLu.class).getStringExtra("bz"));
		home.findViewById(R.id.homepage_rl_ts_gb).performClick();
		// The close button hides the tip.
		assertEquals(View.GONE, home.findViewById(R.id.homepage_rl_ts).getVisibility());
	}

	@Test
	public void shortcutsWhenLoggedInUseTheStoredRelatives() throws Exception {
		TestHarness.login(app);
		home();
		final MyDesrsDB db = new MyDesrsDB(app);
		db.open();
		assertTrue(TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first logged-in Home fills MyDesrsDB with the user's relatives. The wait is
				// for the 爸爸 row to appear in the local database.
				return db.getBycw("爸爸").getCount() > 0;
			}
		}));
		// a new page sees the relatives: no tip
		Home home = home();
		// A Home built after the relatives are stored hides the tip.
		assertEquals(View.GONE, home.findViewById(R.id.homepage_rl_ts).getVisibility());
		home.findViewById(R.id.homepage_father).performClick();
		Intent father = started(home, Goodslist.class);
		// With a stored 爸爸, the father shortcut goes straight to Goodslist with that relative's id
		// of 1.
		assertEquals("1", father.getStringExtra("userRelativeId"));
		assertEquals("father", father.getStringExtra("relativeType"));

		home.findViewById(R.id.homepage_gfather).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.mydialog_bt2).performClick();
		// For 爷爷 the second dialog button opens AddDesrs instead, carrying the home origin and the
		// relative's title.
		Intent add = started(home, AddDesrs.class);
		assertEquals("home", add.getStringExtra("bz"));
		assertEquals("爷爷", add.getStringExtra("bz_relative"));
	}
}
