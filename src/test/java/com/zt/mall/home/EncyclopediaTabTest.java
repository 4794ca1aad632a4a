/*
 * Drives Home on the encyclopedia tab under Robolectric against the local MallServer, checking the
 * article list, its sort tabs, paging and refresh, the category popup, keyword search, and
 * publishing through Release_Encyclopedia and Encyclopedia_Sort. Each test starts with the server
 * started, the user logged out and Bimp.tempSelectBitmap emptied. The helpers read rows straight
 * from the list adapter. The list fills asynchronously, so waitTitles polls until the expected
 * titles lead it. Server answers are varied with brokenServer and slowServer, and stored articles
 * are read back through MallServer.data().
 */
package com.zt.mall.home;

import static com.zt.mall.TestHarness.started;
import static com.zt.mall.TestHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.calvonix.xiaobao.R;
import com.zt.mall.TestHarness;
import com.zt.mall.encyclopedia.Encyclopedia_Sort;
import com.zt.mall.encyclopedia.Encyclopedia_infor;
import com.zt.mall.encyclopedia.Release_Encyclopedia;
import com.zt.mall.main.Home;
import com.zt.mall.server.MallServer;
import com.zt.mall.usercenter.DengLu;
import com.zt.mall.utils.Bimp;

/**
 * The 百科 tab in Home, its category popup, and publishing an article through Encyclopedia_Sort.
 */
@RunWith(RobolectricTestRunner.class)
public class EncyclopediaTabTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHarness.startServer();
		app = RuntimeEnvironment.getApplication();
		TestHarness.logout(app);
		// tempSelectBitmap is a static list that outlives an activity, so a camera picture from
		// one test would otherwise ride along with the next publish and turn the "without a
		// picture" form POST into an upload.
		Bimp.tempSelectBitmap.clear();
	}

	private Home home() {
		// The bz extra 0002 lands Home on the encyclopedia tab; the same value is expected back in
		// the intents that later open DengLu and Home.
		return Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("bz", "0002")).setup().get();
	}

	private static int rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.encyclopedia_listview);
		// The adapter counts two positions that are not articles, the first and the one after the
		// last. An adapter of 12 therefore gives 10 rows, and titles() reads positions 1 to 10.
		// With no adapter yet set, the answer is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	/** The titles of the rows shown, joined by "|". */
	private static String titles(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.encyclopedia_listview);
		StringBuilder sb = new StringBuilder();
		for (int n = 1; n <= rows(a); n++) {
			// A null convertView makes the adapter inflate a fresh row, so the text read is what
			// the adapter binds now and not a recycled view's.
			View row = list.getAdapter().getView(n, null, list);
			sb.append(n > 1 ? "|" : "").append(
					((TextView) row.findViewById(R.id.mypublish_xbk_listview_item_theme)).getText());
		}
		return sb.toString();
	}

	private static void waitTitles(final Activity a, final String t) throws Exception {
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return titles(a).startsWith(t);
			}
		});
		// waitFor's result is not checked here, so the titles are read again and shown as the
		// failure message when the prefix never appeared.
		assertTrue(titles(a), titles(a).startsWith(t));
	}

	/** Opens the category popup, taps a top category on the left and a child in the grid. */
	private void pick(Home home, int left, int child) throws Exception {
		home.findViewById(R.id.encyclopedia_fl).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView lv = (ListView) pop.getContentView().findViewById(R.id.encyclopedia_popupwindow_left_lv);
		// Position and id are both the index. The view comes from the adapter so the listener
		// receives a real row.
		lv.performItemClick(lv.getAdapter().getView(left, null, lv), left, left);
		AdapterView<?> gv = (AdapterView<?>) pop.getContentView().findViewById(R.id.encyclopedia_popupwindow_right_gv);
		gv.performItemClick(gv.getAdapter().getView(child, null, gv), child, child);
		// Choosing a child in the grid must close the popup; a still-open popup means the pick was
		// not taken.
		assertTrue(!pop.isShowing());
	}

	@Test
	public void tabListsSortsPagesAndOpensArticles() throws Exception {
		final Home home = home();
		// Default order on first load, before any sort tab is tapped.
		waitTitles(home, "高血压老人的日常饮食|糖尿病患者如何选择水果");
		assertEquals(10, rows(home));
		Encyclopedia tab = (Encyclopedia) home.getSupportFragmentManager().findFragmentByTag("encyclopedia");
		// The first page shows 10 articles and loading more appends 2, so the wait is for 12 rows.
		tab.onLoadMore();
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(home) == 12;
			}
		});
		// 浏览量 and 收藏量 tabs
		home.findViewById(R.id.encyclopedia_rl_seenum).performClick();
		waitTitles(home, "多陪父母说说话|如何与父母好好沟通|高血压老人的日常饮食");
		home.findViewById(R.id.encyclopedia_rl_collectnum).performClick();
		waitTitles(home, "多陪父母说说话|如何与父母好好沟通|糖尿病患者如何选择水果");
		ListView list = (ListView) home.findViewById(R.id.encyclopedia_listview);
		// The count label on a row follows the active sort tab, here reading as a collect count.
		assertEquals("收藏量: 66次", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.mypublish_xbk_listview_item_seenum)).getText().toString());
		// Refresh drops back to a single page of 10 but keeps the collect-count order just chosen.
		tab.onRefresh();
		waitTitles(home, "多陪父母说说话");
		assertEquals(10, rows(home));

		// Position 2 is the second article, because position 0 is not an article; it opens
		// Encyclopedia_infor with loreId 6.
		list.performItemClick(null, 2, 2);
		assertEquals("6", started(home, Encyclopedia_infor.class).getStringExtra("loreId"));
		// Logged out, the publish button sends the user to DengLu, carrying the tab's bz so login
		// can return here.
		home.findViewById(R.id.encyclopedia_fb).performClick();
		assertEquals("0002", started(home, DengLu.class).getStringExtra("bz"));

		// a refusal, an unreadable reply or a failure closes the dialog
		String[] replies = { "{\"result\":\"fail\",\"message\":\"服务器忙\"}", "<html>", null };
		for (String reply : replies) {
			// A null entry means an HTTP 500 with an empty body; the others come back as 200 with
			// a refusal or a body that is not JSON.
			if (reply == null) {
				TestHarness.brokenServer(500, "");
			} else {
				TestHarness.brokenServer(200, reply);
			}
			// Each tap on the time tab reloads the list through the broken server, and every reply
			// case must close the loading dialog.
			home.findViewById(R.id.encyclopedia_rl_time).performClick();
			assertTrue(reply, TestHarness.loadingClosed());
		}
	}

	@Test
	public void searchClearsTheCategoryAndACategoryClearsTheKeyword() throws Exception {
		Home home = home();
		waitTitles(home, "高血压老人的日常饮食");
		// 心理关怀 > 陪伴沟通
		pick(home, 2, 0);
		// Category 2, child 0 narrows the list to exactly the two articles checked below.
		waitTitles(home, "如何与父母好好沟通|多陪父母说说话");
		assertEquals(2, rows(home));
		EditText keyword = (EditText) home.findViewById(R.id.encyclopedia_sousou_content);
		keyword.setText("养生");
		home.findViewById(R.id.encyclopedia_sousou_bt).performClick();
		// Searching replaces the category filter, so the results are the keyword's, not those of
		// the previously picked category.
		waitTitles(home, "五款适合老人的养生粥|春季养生小常识");
		assertTrue(titles(home).contains("夏季防暑养生"));
		// 老年疾病 > 高血压
		pick(home, 0, 0);
		waitTitles(home, "高血压老人的日常饮食|降压药什么时候吃最好");
		assertEquals(2, rows(home));
		// Picking a category empties the search box, so the keyword no longer filters.
		assertEquals("", keyword.getText().toString());
	}

	@Test
	public void publishingWithACategoryWithoutAndWithAPicture() throws Exception {
		// A first Home is built and loaded while still logged out; the publish flow then uses a
		// second Home created after login.
		waitTitles(home(), "高血压老人的日常饮食");
		TestHarness.login(app);
		Home home = home();
		home.findViewById(R.id.encyclopedia_fb).performClick();
		Intent open = started(home, Release_Encyclopedia.class);

		// without a picture: a form POST
		final Release_Encyclopedia release = Robolectric.buildActivity(Release_Encyclopedia.class, open).setup().get();
		release.findViewById(R.id.release_encyclopedia_fl).performClick();
		ShadowActivity.IntentForResult pickSort = shadowOf(release).getNextStartedActivityForResult();
		// startActivityForResult also records the start in the plain started-activity queue.
		// Taking it out here keeps the later peekNextStartedActivity wait from firing on this
		// intent instead of the one for Home.
		shadowOf(release).getNextStartedActivity();
		Encyclopedia_Sort sort = Robolectric.buildActivity(Encyclopedia_Sort.class, pickSort.intent).setup().get();
		ListView left = (ListView) sort.findViewById(R.id.encyclopedia_sort_left_lv);
		assertEquals(3, left.getAdapter().getCount());
		// Top category 1 shows its own name in the heading before a child is chosen.
		left.performItemClick(left.getAdapter().getView(1, null, left), 1, 1);
		assertEquals("饮食养生", text(sort, R.id.encyclopedia_sort_tv));
		AdapterView<?> grid = (AdapterView<?>) sort.findViewById(R.id.encyclopedia_sort_right_gv);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertTrue(sort.isFinishing());
		// Encyclopedia_Sort finishes with result code 1, which is the code Release_Encyclopedia is
		// handed back below.
		assertEquals(1, shadowOf(sort).getResultCode());
		// The two activities are built separately, so the result is delivered by hand.
		shadowOf(release).receiveResult(pickSort.intent, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
		assertEquals("四季养生", text(release, R.id.release_encyclopedia_flcotent));
		((EditText) release.findViewById(R.id.release_encyclopedia_biaoti_et)).setText("冬季泡脚的好处");
		((EditText) release.findViewById(R.id.release_encyclopedia_content_et)).setText("睡前泡脚助眠");
		// The counter shows title length over the limit: 冬季泡脚的好处 has 7 characters, out of 30.
		assertEquals("7/30", text(release, R.id.release_encyclopedia_biaoti_tv));
		release.findViewById(R.id.release_encyclopedia_submit).performClick();
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(release).peekNextStartedActivity() != null;
			}
		});
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0002", started(release, Home.class).getStringExtra("bz"));
		// The newest article is at index 0 of the server's lore array. Its loreTypeId of 44 is the
		// child picked above, and with no picture its contentImg is empty.
		JSONObject article = MallServer.data().getJSONArray("lore").getJSONObject(0);
		assertEquals("冬季泡脚的好处", article.getString("title"));
		assertEquals("44", article.get("loreTypeId").toString());
		assertEquals("", article.getString("contentImg"));

		// with a content picture from the camera: a multipart upload
		release.findViewById(R.id.release_encyclopedia_content_iv).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(release).getNextStartedActivityForResult();
		shadowOf(release).getNextStartedActivity();
		// The camera returns its picture as a Bitmap in the data extra, here an 80 by 60 ARGB_8888
		// image.
		shadowOf(release).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
		((EditText) release.findViewById(R.id.release_encyclopedia_biaoti_et)).setText("泡脚水温多少合适");
		release.findViewById(R.id.release_encyclopedia_submit).performClick();
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(release).peekNextStartedActivity() != null;
			}
		});
		// A publish with a picture answers with a toast asking to wait for content review.
		assertEquals("发布成功，请等待内容审核", ShadowToast.getTextOfLatestToast());
		Intent back = started(release, Home.class);
		article = MallServer.data().getJSONArray("lore").getJSONObject(0);
		assertEquals("泡脚水温多少合适", article.getString("title"));
		assertTrue(article.getString("contentImg").length() > 0);
		// Home is reopened with the intent Release_Encyclopedia sent back, and both new articles
		// must lead the list, newest first.
		waitTitles(Robolectric.buildActivity(Home.class, back).setup().get(), "泡脚水温多少合适|冬季泡脚的好处");

		// a refused or failed publish says so and stays
		Release_Encyclopedia text = Robolectric.buildActivity(Release_Encyclopedia.class, open).setup().get();
		text.findViewById(R.id.release_encyclopedia_fl).performClick();
		// Skips Encyclopedia_Sort by handing back result code 1 with the name and loreTypeId
		// extras directly.
		shadowOf(text).receiveResult(shadowOf(text).getNextStartedActivityForResult().intent, 1,
				new Intent().putExtra("name", "四季养生").putExtra("loreTypeId", "44"));
		// Clears the plain-queue copy of the category start, so the null check after the refused
		// submit sees no leftover intent.
		shadowOf(text).getNextStartedActivity();
		((EditText) text.findViewById(R.id.release_encyclopedia_biaoti_et)).setText("冬季泡脚的好处");
		((EditText) text.findViewById(R.id.release_encyclopedia_content_et)).setText("睡前泡脚助眠");
		TestHarness.idleFor(500);
		// Changing the password on the server makes the credentials the app sends no longer match.
		MallServer.data().getJSONArray("users").getJSONObject(0).put("userPwd", "changed");
		ShadowToast.reset();
		text.findViewById(R.id.release_encyclopedia_submit).performClick();
		assertTrue(TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "用户名密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// A refused publish stays on the page and starts nothing.
		assertEquals(null, shadowOf(text).getNextStartedActivity());
		ShadowToast.reset();
		// release, the activity that took the camera picture, submits under the same changed
		// password and reports only the general failure toast.
		release.findViewById(R.id.release_encyclopedia_submit).performClick();
		assertTrue(TestHarness.loadingClosed());
		assertEquals("发布失败,请稍后重试", ShadowToast.getTextOfLatestToast());
		// A reply that is not JSON closes the dialog the same way and shows the same toast, and
		// nothing is started.
		TestHarness.brokenServer(200, "<html>");
		ShadowToast.reset();
		release.findViewById(R.id.release_encyclopedia_submit).performClick();
		assertTrue(TestHarness.loadingClosed());
		assertEquals("发布失败,请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(release).getNextStartedActivity());
	}
}
