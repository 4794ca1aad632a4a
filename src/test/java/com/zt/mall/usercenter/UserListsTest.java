/*
 * Drives each user-centre list screen under Robolectric against the server that TestHarness
 * starts, seeding extra rows through MallServer.data() where a test needs them. Every test starts
 * logged in, opens a screen with setup(), then polls with TestHarness.waitFor until the
 * XListView's data adapter holds the expected rows, because the loads finish asynchronously. The
 * helpers reach rows through the HeaderViewListAdapter, tap rows shifted past the header, and
 * click the footer at the last adapter position to load the next page. Failure cases switch the
 * server to broken replies or turn the network off, then check toasts, the loading dialog and the
 * footer spinner.
 */
package com.zt.mall.usercenter;

import static com.zt.mall.TestHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calvonix.xiaobao.R;
import com.zt.mall.TestHarness;
import com.zt.mall.baskpic.BaskPicInfor;
import com.zt.mall.baskpic.ReleasePic;
import com.zt.mall.encyclopedia.Encyclopedia_infor;
import com.zt.mall.encyclopedia.Release_Encyclopedia;
import com.zt.mall.server.MallServer;
import com.zt.mall.sort.GoodsInfor;
import com.zt.mall.view.XListView;

/**
 * The user centre's lists, each opened as Home's drawer opens it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {

	/**
	 * The Robolectric application, used to build intents and to read and edit the "personal"
	 * shared preferences.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The server is started before login, so each test begins with it running and with a
		// signed-in user.
		TestHarness.startServer();
		app = RuntimeEnvironment.getApplication();
		TestHarness.login(app);
	}

	/**
	 * setup() takes the activity through create, start, postCreate, resume and visible, so
	 * whatever the screen does on opening has run when this returns.
	 */
	private <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c, new Intent(app, c)).setup().get();
	}

	/**
	 * XListView wraps the screen's adapter with a header and footer; unwrapping gives the data
	 * adapter, whose counts and positions exclude both.
	 */
	private static ListAdapter rows(XListView l) {
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	/** Waits until the list shows n rows of data (its own count, besides header and footer, moves only when notified). */
	private static void waitRows(final XListView l, final int n) throws Exception {
		assertTrue(TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The null check must come first because rows() casts the adapter; e.g. n = 10 is
				// met only at 10 data rows and a list count of 12.
				return l.getAdapter() != null && rows(l).getCount() == n && l.getCount() == n + 2;
			}
		}));
	}

	private static String row(XListView l, int position, int id) {
		// A null convertView makes the adapter build a fresh row view, from which the text of the
		// child with the given id is read.
		return text(rows(l).getView(position, null, l), id);
	}

	/** Taps data row position (the header takes row 0) and returns what it opened. */
	private static Intent tap(Activity a, XListView l, int position) {
		// Data row 0 is list position 1, so the position is shifted by one and also passed as the
		// id; getNextStartedActivity gives null if the click opened nothing.
		l.performItemClick(null, position + 1, position);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps the load-more footer. */
	private static void loadMore(XListView l) {
		// The footer is always the last position of the wrapped adapter, so count - 1 reaches it
		// whatever the number of data rows.
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
	}

	/** The list view was told of every change of its adapter's rows. */
	private static void assertInStep(XListView l) {
		// getAdapter().getCount() is the adapter's live count, while AdapterView.getCount() is the
		// count recorded at the last notification, so they differ if rows changed unannounced.
		assertEquals(l.getAdapter().getCount(), l.getCount());
	}

	/** Whether the load-more footer still shows its spinner. */
	private static boolean footerSpinning(XListView l) {
		// A fresh footer view is built from the adapter, and a visible progress bar on it means a
		// page load is still pending.
		View footer = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
		return footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.VISIBLE;
	}

	private static void waitFooterStops(final XListView l) throws Exception {
		assertTrue(TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !footerSpinning(l);
			}
		}));
	}

	private static void footprints(int... goodsIds) throws Exception {
		// Rows are appended to those already held, all for userId 1 with one fixed view time; an
		// id passed twice gives two rows.
		JSONArray rows = MallServer.data().getJSONArray("footprints");
		for (int id : goodsIds) {
			rows.put(new JSONObject().put("userId", 1).put("goodsId", id).put("viewDateTime", "2015-06-01 09:00:00.0"));
		}
	}

	/**
	 * The type string picks the tab, as "filial" and "lore" do below; rows are appended for userId
	 * 1.
	 */
	private static void favourites(String type, int... ids) throws Exception {
		JSONArray rows = MallServer.data().getJSONArray("favourites");
		for (int id : ids) {
			rows.put(new JSONObject().put("userId", 1).put("type", type).put("itemId", id));
		}
	}

	@Test
	public void footprintsShowViewedGoodsPageTwoAndOpenOne() throws Exception {
		// With the rows already held this gives 13 footprints: a first page of 10, then 3 on page
		// two.
		footprints(1, 2, 4, 6, 7, 8, 9, 10, 11, 12, 13);
		MyFootPrint fp = start(MyFootPrint.class);
		XListView l = (XListView) fp.findViewById(R.id.myfootprint_listview);
		waitRows(l, 10);
		assertEquals("老人智能手机 大字大声", row(l, 0, R.id.myfootprint_listview_item_name));
		assertEquals("2015-06-14 09:00:00", row(l, 0, R.id.myfootprint_listview_item_time));
		// Only the shape of the count is checked, not its value.
		assertTrue(row(l, 0, R.id.myfootprint_listview_item_seenum).matches("浏览量:\\d+"));

		// a failed page two stops the footer and is asked for again
		TestHarness.brokenServer(500, "");
		// With the server answering 500, the page-two request fails, so the footer must stop
		// spinning without adding rows.
		loadMore(l);
		waitFooterStops(l);
		assertEquals("获取数据失败,请稍后重试", ShadowToast.getTextOfLatestToast());
		TestHarness.serverBack();
		loadMore(l);
		// Once the server is back the same page is asked for again, and 10 + 3 = 13 rows follow.
		waitRows(l, 13);
		assertEquals("便携折叠拐杖", row(l, 12, R.id.myfootprint_listview_item_name));

		Intent goods = tap(fp, l, 1);
		assertEquals(GoodsInfor.class.getName(), goods.getComponent().getClassName());
		// The goods id reaches GoodsInfor as a string extra, not a number.
		assertEquals("5", goods.getStringExtra("id"));
	}

	@Test
	public void attentionTabsShowFollowedPeopleWithCounts() throws Exception {
		MyAttention at = start(MyAttention.class);
		XListView xx = (XListView) at.findViewById(R.id.myattention_xx_listview);
		XListView bk = (XListView) at.findViewById(R.id.myattention_bk_listview);
		waitRows(xx, 2);
		// The selected tab's title carries the total count in parentheses.
		assertEquals("孝心达人(2)", text(at, R.id.myattention_xx));
		assertEquals("晒图达人王小明", row(xx, 0, R.id.myattention_listview_item_nikename));
		assertEquals("关注时间：2015-06-10 10:00:00", row(xx, 0, R.id.myattention_listview_item_time));

		at.findViewById(R.id.myattention_rl_bk).performClick();
		// Switching tabs must leave the hidden list's view in step with its adapter.
		assertInStep(xx);
		waitRows(bk, 1);
		assertEquals("百科达人(1)", text(at, R.id.myattention_bk));
		// The tab that lost focus drops its count from its title.
		assertEquals("孝心达人", text(at, R.id.myattention_xx));
		assertEquals(View.VISIBLE, bk.getVisibility());
		assertEquals(View.GONE, xx.getVisibility());
		assertEquals("百科张医生", row(bk, 0, R.id.myattention_listview_item_nikename));

		// past the last page, and on a failure, the footer stops and the dialog closes
		loadMore(bk);
		// bk holds its only row already, so the next page is empty and the spinner must still
		// stop.
		waitFooterStops(bk);
		TestHarness.brokenServer(500, "");
		at.findViewById(R.id.myattention_rl_xx).performClick();
		// Switching back to the first tab with a failing server must still close the loading
		// dialog and toast the error.
		assertTrue(TestHarness.loadingClosed());
		assertEquals("获取数据失败,请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectTabsOpenTheirDetailsAndLoadPageTwo() throws Exception {
		// With the rows already held, the posts tab ends at 11 and the lore tab at 12, each split
		// into a page of 10 and the rest on page two.
		favourites("filial", 2, 3, 5, 6, 7, 8, 9, 10, 11);
		favourites("lore", 2, 4, 5, 6, 7, 8, 9, 10, 11, 12);
		MyCollect c = start(MyCollect.class);
		XListView l = (XListView) c.findViewById(R.id.mycollect_listview);
		waitRows(l, 3);
		assertEquals("商品(3)", text(c, R.id.mycollect_sp));
		assertEquals("多功能颈椎按摩器", row(l, 0, R.id.goodslist_listview_item_name));
		Intent goods = tap(c, l, 0);
		assertEquals(GoodsInfor.class.getName(), goods.getComponent().getClassName());
		assertEquals("2", goods.getStringExtra("id"));

		c.findViewById(R.id.mycollect_rl_xx).performClick();
		waitRows(l, 10);
		assertEquals("晒孝心(11)", text(c, R.id.mycollect_xx));
		loadMore(l);
		waitRows(l, 11);
		assertEquals("给奶奶泡脚用", row(l, 10, R.id.mypublish_sxx_listview_item_content));
		Intent post = tap(c, l, 10);
		assertEquals(BaskPicInfor.class.getName(), post.getComponent().getClassName());
		// Post rows pass their id as "filialId", unlike goods rows, which use "id".
		assertEquals("11", post.getStringExtra("filialId"));

		c.findViewById(R.id.mycollect_rl_bk).performClick();
		waitRows(l, 10);
		assertEquals("孝百科(12)", text(c, R.id.mycollect_bk));
		loadMore(l);
		waitRows(l, 12);
		assertEquals("多陪父母说说话", row(l, 11, R.id.mypublish_xbk_listview_item_theme));
		Intent lore = tap(c, l, 0);
		assertEquals(Encyclopedia_infor.class.getName(), lore.getComponent().getClassName());
		// Lore rows pass their id as "loreId".
		assertEquals("1", lore.getStringExtra("loreId"));

		// a failed load closes the dialog on the goods and posts tabs too
		TestHarness.brokenServer(500, "");
		for (int tab : new int[] { R.id.mycollect_rl_sp, R.id.mycollect_rl_xx }) {
			c.findViewById(tab).performClick();
			// The dialog must open on each tab click before the failed reply closes it.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(TestHarness.loadingClosed());
		}
	}

	@Test
	public void publishTabsListOwnPostsAndPublishByTab() throws Exception {
		MyPublish p = start(MyPublish.class);
		XListView xx = (XListView) p.findViewById(R.id.mypublish_sxx_listview);
		XListView bk = (XListView) p.findViewById(R.id.mypublish_xbk_listview);
		waitRows(xx, 2);
		assertEquals("晒孝心(2)", text(p, R.id.mypublish_sxx));
		Intent post = tap(p, xx, 0);
		assertEquals(BaskPicInfor.class.getName(), post.getComponent().getClassName());
		// The publish button opens the screen of the current tab: ReleasePic here,
		// Release_Encyclopedia once the lore tab is selected.
		p.findViewById(R.id.mypublish_publish).performClick();
		assertEquals(ReleasePic.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

		p.findViewById(R.id.mypublish_rl_xbk).performClick();
		waitRows(bk, 2);
		assertEquals("孝百科(2)", text(p, R.id.mypublish_xbk));
		assertEquals(View.GONE, xx.getVisibility());
		Intent lore = tap(p, bk, 1);
		assertEquals(Encyclopedia_infor.class.getName(), lore.getComponent().getClassName());
		p.findViewById(R.id.mypublish_publish).performClick();
		assertEquals(Release_Encyclopedia.class.getName(),
				shadowOf(p).getNextStartedActivity().getComponent().getClassName());

		// an empty next page, no network, or a reply that can't be read stop the list's spinners
		loadMore(bk);
		// bk already shows both rows, so the next page comes back empty and the footer must stop.
		waitFooterStops(bk);
		TestHarness.network(p, false);
		loadMore(bk);
		// With no network the footer is checked at once, without waiting, so no request may leave
		// it spinning.
		assertFalse(footerSpinning(bk));
		TestHarness.network(p, true);
		p.onRefresh();
		// A refresh back online must notify the list before its rows are counted again.
		assertInStep(bk);
		waitRows(bk, 2);
		// A 200 reply whose body is not JSON must be handled as a failure too.
		TestHarness.brokenServer(200, "<html>");
		p.findViewById(R.id.mypublish_rl_sxx).performClick();
		assertTrue(TestHarness.loadingClosed());
		assertEquals("获取数据失败,请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshKeepsTheRowsOfflineAndTellsTheListOnline() throws Exception {
		// Each screen is paired with its list id, and each is expected to show 2 rows from the
		// server's data.
		Object[][] screens = { { MyFootPrint.class, R.id.myfootprint_listview },
				{ MyError_correction.class, R.id.myerror_correction_listview },
				{ MyRecommend.class, R.id.myrecommend_listview } };
		for (Object[] screen : screens) {
			Activity a = start(((Class<?>) screen[0]).asSubclass(Activity.class));
			XListView l = (XListView) a.findViewById((Integer) screen[1]);
			waitRows(l, 2);
			TestHarness.network(a, false);
			((XListView.IXListViewListener) a).onRefresh();
			// An offline refresh must keep the rows already shown.
			assertEquals(a.getClass().getSimpleName(), 2, rows(l).getCount());
			loadMore(l);
			assertFalse(a.getClass().getSimpleName(), footerSpinning(l));
			TestHarness.network(a, true);
			((XListView.IXListViewListener) a).onRefresh();
			// Back online, the refresh must leave the list view notified of the reloaded rows.
			assertInStep(l);
			waitRows(l, 2);
		}
	}

	@Test
	public void anEmptyFirstPageThenLoadMoreShowsNoData() throws Exception {
		// JSONObject.put returns the object, so both lists are emptied in one chain.
		MallServer.data().put("footprints", new JSONArray()).put("recommends", new JSONArray());
		Class<?>[] screens = { MyFootPrint.class, MyRecommend.class };
		for (Class<?> c : screens) {
			// Clearing toasts first keeps an earlier screen's toast from satisfying the wait.
			ShadowToast.reset();
			final Activity a = start(c.asSubclass(Activity.class));
			assertTrue(TestHarness.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "未查询到数据".equals(ShadowToast.getTextOfLatestToast());
				}
			}));
			ShadowToast.reset();
			((XListView.IXListViewListener) a).onLoadMore();
			assertTrue(c.getSimpleName(), TestHarness.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "未查询到数据".equals(ShadowToast.getTextOfLatestToast());
				}
			}));
		}
	}

	@Test
	public void errorReportsShowReplyAndState() throws Exception {
		MyError_correction e = start(MyError_correction.class);
		XListView l = (XListView) e.findViewById(R.id.myerror_correction_listview);
		waitRows(l, 2);
		assertEquals("深海鱼油软胶囊", row(l, 0, R.id.myerror_correction_listview_item_name));
		assertEquals("价格与天猫页面上的不一致", row(l, 0, R.id.myerror_correction_listview_item_content));
		assertEquals("已核实并更换图片,感谢反馈", row(l, 1, R.id.myerror_correction_listview_item_result));
	}

	@Test
	public void recommendRoundTripAddsTheNewOneAndRefusesEmpty() throws Exception {
		MyRecommend m = start(MyRecommend.class);
		XListView l = (XListView) m.findViewById(R.id.myrecommend_listview);
		waitRows(l, 2);
		assertEquals("老人助听器", row(l, 0, R.id.myerror_correction_listview_item_name));

		m.findViewById(R.id.myrecommend_recommend).performClick();
		// The recommend button starts IWantRecommend for a result; its intent builds that screen
		// so the result can go back with the same intent.
		Intent intent = shadowOf(m).getNextStartedActivityForResult().intent;
		final IWantRecommend w = Robolectric.buildActivity(IWantRecommend.class, intent).setup().get();
		w.findViewById(R.id.iwant_recommend_submit).performClick();
		assertEquals("请输入推荐内容", ShadowToast.getTextOfLatestToast());
		TestHarness.idleFor(300);
		assertFalse(w.isFinishing());
		// After the empty submit the screen stays open and the server still holds only its 2
		// recommendations.
		assertEquals(2, MallServer.data().getJSONArray("recommends").length());

		((EditText) w.findViewById(R.id.iwant_recommend_content)).setText("希望上架老人防滑拖鞋");
		// The counter shows typed characters against 200; the text entered above has 10
		// characters.
		assertEquals("10/200", text(w, R.id.iwant_recommend_content_tv));
		w.findViewById(R.id.iwant_recommend_submit).performClick();
		assertTrue(TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return w.isFinishing();
			}
		}));
		// Result code 20 tells MyRecommend a recommendation was sent.
		assertEquals(20, shadowOf(w).getResultCode());
		// Robolectric does not carry the result between the two activities on its own, so it is
		// handed back here.
		shadowOf(m).receiveResult(intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		// The new recommendation appears as the first of 3 rows.
		waitRows(l, 3);
		assertEquals("希望上架老人防滑拖鞋", row(l, 0, R.id.myerror_correction_listview_item_content));
		// only what was sent is stored: no name, no picture
		assertEquals("", row(l, 0, R.id.myerror_correction_listview_item_name));
		assertEquals("", MallServer.data().getJSONArray("recommends").getJSONObject(0).getString("recommendImgUrl"));
	}

	@Test
	public void wrongStoredPasswordLogsOutOfEveryList() throws Exception {
		Class<?>[] screens = { MyFootPrint.class, MyAttention.class, MyCollect.class, MyError_correction.class,
				MyRecommend.class, MyExChange.class };
		for (Class<?> c : screens) {
			// Logging in again on each pass resets the stored state, which the previous screen set
			// to "0".
			TestHarness.login(app);
			// commit() writes at once, so the screen reads the changed password when it starts.
			app.getSharedPreferences("personal", Context.MODE_PRIVATE).edit().putString("userPwd", "changed").commit();
			final Activity a = start(c.asSubclass(Activity.class));
			// Any started activity ends the wait; the checks below require it to be DengLu.
			assertTrue(c.getSimpleName(), TestHarness.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(a).peekNextStartedActivity() != null;
				}
			}));
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(DengLu.class.getName(), next.getComponent().getClassName());
			// DengLu receives "exit" under "bz", and the stored state drops to "0".
			assertEquals("exit", next.getStringExtra("bz"));
			assertEquals("用户密码已变更,请重新登录", ShadowToast.getTextOfLatestToast());
			assertEquals("0", app.getSharedPreferences("personal", Context.MODE_PRIVATE).getString("state", ""));
		}
	}
}
