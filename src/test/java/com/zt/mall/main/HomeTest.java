/*
 * Exercises Home, the main activity, under Robolectric against the data served by MallServer. The
 * tests cover tab choice from the bz extra, the side drawer signed out and in, sync into local
 * databases, logout, deep links, broadcast receivers and the double back press. setUp starts the
 * server and signs out before each test, and tests that need a user call TestHarness.login first.
 * Several tests change MallServer.data() before starting Home or sending a broadcast, so the next
 * server answer differs. Asynchronous results are polled with TestHarness.waitFor or waitText
 * instead of being read at once.
 */
package com.zt.mall.main;

import static com.zt.mall.TestHarness.started;
import static com.zt.mall.TestHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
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
import com.zt.mall.baskpic.BaskPicInfor;
import com.zt.mall.db.ChengWDB;
import com.zt.mall.db.MyDesrsDB;
import com.zt.mall.encyclopedia.Encyclopedia_infor;
import com.zt.mall.server.MallServer;
import com.zt.mall.sort.GoodsInfor;
import com.zt.mall.usercenter.DengLu;
import com.zt.mall.usercenter.MessageCenterInfor;
import com.zt.mall.usercenter.MyCollect;
import com.zt.mall.usercenter.MyExChange;
import com.zt.mall.usercenter.MyFootPrint;
import com.zt.mall.usercenter.MyWebView;
import com.zt.mall.usercenter.ZhuCe;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		TestHarness.startServer();
		app = RuntimeEnvironment.getApplication();
		TestHarness.logout(app);
	}

	/**
	 * Runs Home through Robolectric's setup lifecycle with the given intent; nothing is drained,
	 * so intents Home starts on its own stay queued.
	 */
	private Home start(Intent intent) {
		return Robolectric.buildActivity(Home.class, intent).setup().get();
	}

	/**
	 * The bz extra picks the starting tab; the mapping of 0000 to 0004 onto tab tags is checked in
	 * bzShowsItsTabAndTheRadioGroupSwitches.
	 */
	private Home startTab(String bz) {
		return start(new Intent(app, Home.class).putExtra("bz", bz));
	}

	/**
	 * The view is read inside the callable, so each poll sees its current text; on timeout the
	 * assertion fails with the expected text as its message.
	 */
	private static void waitText(final Home home, final int id, final String text) throws Exception {
		assertTrue(text, TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(home, id));
			}
		}));
	}

	/** The row of the drawer's list at a list position (the header is row 0). */
	private static void clickRow(Home home, int position) {
		ListView lv = (ListView) home.findViewById(R.id.left_listview);
		// Passes no view and uses position as the id; clickRow(home, 3) opens DengLu when signed
		// out and MyFootPrint when signed in.
		lv.performItemClick(null, position, position);
	}

	@Test
	public void welcomeOpensHomeWithGoodsAndOnlyANewerVersionPrompts() throws Exception {
		// Welcome finishes itself at once and queues an intent for Home with bz 0000, having
		// stored state 0 in the personal preferences.
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		assertTrue(welcome.isFinishing());
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		assertEquals("0000", intent.getStringExtra("bz"));
		assertEquals("0", app.getSharedPreferences("personal", Context.MODE_PRIVATE).getString("state", ""));

		// the stand-in's version equals the manifest's: no prompt
		final Home home = start(intent);
		// The goods grid getting an adapter with at least one item shows that Home has handled its
		// first server answer.
		assertTrue(TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				GridView goods = (GridView) home.findViewById(R.id.one_gridview);
				return goods.getAdapter() != null && goods.getAdapter().getCount() > 0;
			}
		}));
		// The version check has written flag 1 to the version preferences, and with no dialog
		// shown the equal version is proven not to prompt.
		assertEquals("1", app.getSharedPreferences("version", Context.MODE_PRIVATE).getString("flag", ""));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// a newer one prompts once per start
		MallServer.data().getJSONObject("app").put("version", "1.0.1");
		// A fresh Welcome is built, so Home starts from the intent Welcome queued, as on a launch.
		start(shadowOf(Robolectric.buildActivity(Welcome.class).setup().get()).getNextStartedActivity());
		assertTrue(TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		}));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("立即更新", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The negative button dismisses; after 100 ms of idling, the dialog must no longer be
		// showing.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestHarness.idleFor(100);
		assertTrue(!prompt.isShowing());
	}

	@Test
	public void bzShowsItsTabAndTheRadioGroupSwitches() {
		// The three arrays run in step. Index i pairs a bz extra with the tab tag it selects and
		// the radio button that must be checked; for example, bz 0003 gives tag theme and
		// radio_theme.
		String[] bz = { "0000", "0001", "0002", "0003", "0004" };
		String[] tags = { "homepage", "baskpic", "encyclopedia", "theme", "sort" };
		int[] radios = { R.id.radio_homepage, R.id.radio_baskpic, R.id.radio_encyclopedia, R.id.radio_theme, R.id.radio_sort };
		for (int i = 0; i < bz.length; i++) {
			Home home = startTab(bz[i]);
			assertEquals(tags[i], ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag());
			assertTrue(((RadioButton) home.findViewById(radios[i])).isChecked());
		}
		// a bz that Home doesn't name shows 首页, checked
		assertTrue(((RadioButton) start(new Intent(app, Home.class)).findViewById(R.id.radio_homepage)).isChecked());
		Home home = startTab("0000");
		// Clicking a radio button switches the tab host itself; no new activity is involved.
		home.findViewById(R.id.radio_sort).performClick();
		assertEquals("sort", ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void drawerSignedOutOffersLoginAndTheAd() throws Exception {
		Home home = startTab("0000");
		// Signed out, the head shows the wdl layout and hides ydl, and left_ll_wdl is visible.
		assertEquals(View.VISIBLE, home.findViewById(R.id.content_item_head_rl_wdl).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.content_item_head_rl_ydl).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.left_ll_wdl).getVisibility());
		// the list above the ad has room: 登录, 注册 and a row are laid out within the drawer
		View left = home.findViewById(R.id.left);
		View[] shown = { home.findViewById(R.id.content_item_head_denglu), home.findViewById(R.id.content_item_head_zhuce),
				((ListView) home.findViewById(R.id.left_listview)).getChildAt(1) };
		for (View v : shown) {
			// Each view needs a positive height, and its top in window coordinates plus its height
			// must not pass the drawer's bottom, so a collapsed or pushed-out view fails.
			int[] at = new int[2];
			v.getLocationInWindow(at);
			assertTrue(v.getHeight() > 0 && at[1] + v.getHeight() <= left.getBottom());
		}

		home.findViewById(R.id.content_item_head_denglu).performClick();
		// Login is started for a result with request code 102, so it is read with
		// getNextStartedActivityForResult.
		assertEquals(102, shadowOf(home).getNextStartedActivityForResult().requestCode);
		home.findViewById(R.id.content_item_head_zhuce).performClick();
		// Register passes bz home, while the signed-out row 3 leads to DengLu with bz 0002.
		assertEquals("home", started(home, ZhuCe.class).getStringExtra("bz"));
		clickRow(home, 3);
		assertEquals("0002", started(home, DengLu.class).getStringExtra("bz"));

		// the ad's clickUrl ("login:") is routed once advertise/query.do answered
		TestHarness.idleFor(1500);
		// Idling 1500 ms first lets the advertise answer arrive, so the ad image has a clickUrl to
		// route.
		home.findViewById(R.id.left_iv_wdl).performClick();
		assertEquals("0002", started(home, DengLu.class).getStringExtra("bz"));
	}

	@Test
	public void drawerSignedInShowsTheUserAndOpensHisScreens() throws Exception {
		TestHarness.login(app);
		// goldSum is changed after TestHarness.login, so the 321 awaited below can only come from
		// Home's own server request.
		MallServer.data().getJSONArray("users").getJSONObject(0).put("goldSum", 321);
		Home home = startTab("0000");
		assertEquals(View.VISIBLE, home.findViewById(R.id.content_item_head_rl_ydl).getVisibility());
		assertEquals("孝心小宝", text(home, R.id.content_item_head_ydl_name));
		waitText(home, R.id.content_item_head_ydl_gold, "321");

		// Signed in, the same row 3 opens MyFootPrint instead of DengLu, and the gold and collect
		// areas open their own screens.
		clickRow(home, 3);
		started(home, MyFootPrint.class);
		home.findViewById(R.id.content_item_head_ydl_rl_gold).performClick();
		started(home, MyExChange.class);
		home.findViewById(R.id.content_item_head_ydl_rl_sc).performClick();
		started(home, MyCollect.class);
		home.findViewById(R.id.left_rl_ydl1).performClick();
		// left_rl_ydl1 passes the page name connect.html as the content extra, which MyWebView
		// resolves against the server base.
		assertEquals("connect.html", started(home, MyWebView.class).getStringExtra("content"));
	}

	@Test
	public void syncFillsRelationNamesAndRelatives() throws Exception {
		TestHarness.login(app);
		startTab("0000");
		// Both local databases filled by the sync are opened here, so their row counts can be
		// polled.
		final ChengWDB cw = new ChengWDB(app);
		cw.open();
		final MyDesrsDB desrs = new MyDesrsDB(app);
		desrs.open();
		org.json.JSONArray base = MallServer.data().getJSONArray("baseData");
		int n = 0;
		// n counts the baseData entries whose parentDataCode is relative. The wait passes once
		// ChengWDB holds exactly that many rows and MyDesrsDB holds two.
		for (int i = 0; i < base.length(); i++) {
			n += "relative".equals(base.getJSONObject(i).optString("parentDataCode")) ? 1 : 0;
		}
		final int names = n;
		assertTrue(TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cw.getAll().getCount() == names && desrs.getAll().getCount() == 2;
			}
		}));
	}

	@Test
	public void logoutClearsTheUserAndOpensLogin() throws Exception {
		TestHarness.login(app);
		Home home = startTab("0000");
		// left_rl_ydl2 shows a confirm dialog. Its tuichu_bt2 button signs out, which resets state
		// to 0, empties userId and starts DengLu with bz exit.
		home.findViewById(R.id.left_rl_ydl2).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getWindow().findViewById(R.id.tuichu_bt2).performClick();
		SharedPreferences sp = app.getSharedPreferences("personal", Context.MODE_PRIVATE);
		assertEquals("0", sp.getString("state", ""));
		assertEquals("", sp.getString("userId", ""));
		assertEquals("exit", started(home, DengLu.class).getStringExtra("bz"));
	}

	@Test
	public void deepLinksOpenTheirScreens() {
		String[] links = { "goodsId=3", "filialId=2", "loreId=4", "newsId=1" };
		Class<?>[] screens = { GoodsInfor.class, BaskPicInfor.class, Encyclopedia_infor.class, MessageCenterInfor.class };
		String[] extras = { "id", "filialId", "loreId", "id" };
		for (int i = 0; i < links.length; i++) {
			// The ACTION_VIEW intent names Home explicitly and carries the link as its data.
			Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xiaobao://m?" + links[i]), app, Home.class);
			Home home = start(link);
			assertEquals(links[i].split("=")[1], started(home, screens[i]).getStringExtra(extras[i]));
		}
	}

	@Test
	public void broadcastsOpenTheDrawerSignInAndRefreshCounts() throws Exception {
		Home home = startTab("0000");
		// This action opens the drawer. The loop idles the main looper 20 times for 50 ms and
		// calls computeScroll each time, so the drawer's slide can finish before isDrawerOpen is
		// checked.
		home.sendBroadcast(new Intent("cn.abel.action.broadcast"));
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawerlayout);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(home.findViewById(R.id.left)));

		// DengLu's broadcast after signing in
		TestHarness.login(app);
		// After login this broadcast makes Home reload the user: gold 300, the signed-in head, and
		// row 3 now opening MyFootPrint.
		home.sendBroadcast(new Intent("baskpicinfor.abel.action.broadcast"));
		waitText(home, R.id.content_item_head_ydl_gold, "300");
		assertEquals(View.VISIBLE, home.findViewById(R.id.content_item_head_rl_ydl).getVisibility());
		clickRow(home, 3);
		started(home, MyFootPrint.class);

		// Exchange_To's broadcast refreshes the gold
		MallServer.data().getJSONArray("users").getJSONObject(0).put("goldSum", 100);
		// The server's gold is lowered to 100 first, so the broadcast must fetch again instead of
		// reusing the shown 300.
		home.sendBroadcast(new Intent("Exchange_To.abel.action.broadcast"));
		waitText(home, R.id.content_item_head_ydl_gold, "100");

		// UpdateInformation's broadcast shows the new nickname
		app.getSharedPreferences("personal", Context.MODE_PRIVATE).edit().putString("nickname", "").commit();
		home.sendBroadcast(new Intent("PersonalDate.abel.action.broadcast"));
		waitText(home, R.id.content_item_head_ydl_name, "匿名");

		// a user without an avatar keeps Home running
		MallServer.data().getJSONArray("users").getJSONObject(0).put("icoUrl", "");
		home.sendBroadcast(new Intent("PersonalDate.abel.action.broadcast"));
		final SharedPreferences sp = app.getSharedPreferences("personal", Context.MODE_PRIVATE);
		// Reading with a null default means an absent tx_url keeps the poll waiting; only the
		// empty string copied from the server's empty icoUrl ends it.
		assertTrue(TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "".equals(sp.getString("tx_url", null));
			}
		}));
	}

	@Test
	public void closedHomeHearsNoMoreBroadcasts() {
		// Runs Home down to destroy, then asks TestHarness to assert that no receiver belonging to
		// Home is still registered.
		Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("bz", "0000")).setup().pause().stop()
				.destroy();
		TestHarness.assertNoReceiverOf(Home.class);
	}

	@Test
	public void backTwiceLeaves() {
		Home home = startTab("0000");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only toasts 再按一次退出 and starts nothing. The second back starts an intent
		// in the home category.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
