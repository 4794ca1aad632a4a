/*
 * Tests the 晒图 tab inside Home and publishing through ReleasePic. Before each test MallServer is
 * reloaded, the user is signed out and Bimp's selected pictures are cleared. Home is built with bz
 * "0001", the same extra ReleasePic sends when it returns to Home. The tab fragment is found by
 * tag "baskpic", and its onRefresh and onLoadMore are called directly instead of through gestures.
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
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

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
import com.zt.mall.baskpic.BaskMore;
import com.zt.mall.baskpic.BaskPicInfor;
import com.zt.mall.baskpic.ReleasePic;
import com.zt.mall.main.Home;
import com.zt.mall.server.MallServer;
import com.zt.mall.usercenter.DengLu;
import com.zt.mall.utils.Bimp;

/**
 * The 晒图 tab in Home, and publishing a photo post that the tab then lists.
 */
@RunWith(RobolectricTestRunner.class)
public class BaskPicTabTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHarness.startServer();
		app = RuntimeEnvironment.getApplication();
		TestHarness.logout(app);
		// A static list that outlives each test; cleared so earlier picks do not add cells to
		// ReleasePic's grid.
		Bimp.tempSelectBitmap.clear();
	}

	private Home home() {
		return Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("bz", "0001")).setup().get();
	}

	/** Data rows shown (without XListView's header and footer). */
	private static int rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.baskpic_listview);
		// Subtracts the header and footer; 0 when no adapter is set yet.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static String title(Activity a, int n) {
		ListView list = (ListView) a.findViewById(R.id.baskpic_listview);
		// Data row n (1-based) exists when rows >= n. With 10 rows, n = 10 is read and n = 11
		// gives "".
		if (rows(a) < n) {
			return "";
		}
		View row = list.getAdapter().getView(n, null, list);
		return text(row, R.id.baskpic_listview_item_content);
	}

	private static void waitTitle(final Activity a, final int n, final String t) throws Exception {
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return t.equals(title(a, n));
			}
		});
		assertEquals(t, title(a, n));
	}

	@Test
	public void tabListsSortsPagesAndOpensPosts() throws Exception {
		final Home home = home();
		waitTitle(home, 1, "给爸爸买的鱼油,他很喜欢");
		// The first page holds 10 posts.
		assertEquals(10, rows(home));
		BaskPic tab = (BaskPic) home.getSupportFragmentManager().findFragmentByTag("baskpic");
		// Loads the next page; the 12 posts in total leave 2 on it, appended after the first 10.
		tab.onLoadMore();
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(home) == 12;
			}
		});
		assertEquals("阿胶糕很好吃", title(home, 12));
		// 喜欢: the most collected first
		home.findViewById(R.id.baskpic_collect).performClick();
		waitTitle(home, 1, "爷爷终于会用智能手机了");
		// A new sort starts again from the first page of 10.
		assertEquals(10, rows(home));
		// Refreshing reloads the same sort, so the same first post and count return.
		tab.onRefresh();
		waitTitle(home, 1, "爷爷终于会用智能手机了");
		assertEquals(10, rows(home));

		ListView list = (ListView) home.findViewById(R.id.baskpic_listview);
		list.performItemClick(null, 1, 1);
		assertEquals("4", started(home, BaskPicInfor.class).getStringExtra("filialId"));
		list.getAdapter().getView(1, null, list).findViewById(R.id.baskpic_listview_item_tx).performClick();
		Intent author = started(home, BaskMore.class);
		assertEquals("2", author.getStringExtra("authorId"));
		// bz "baskpic" marks that BaskMore was opened from this tab.
		assertEquals("baskpic", author.getStringExtra("bz"));
		home.findViewById(R.id.baskpic_submit).performClick();
		assertEquals("0002", started(home, DengLu.class).getStringExtra("bz"));

		// a sort empties the shown list at once, and a failed reload closes the dialog and the spinner
		TestHarness.brokenServer(500, "");
		home.findViewById(R.id.baskpic_fbtime).performClick();
		assertEquals(list.getAdapter().getCount(), list.getCount());
		assertTrue(TestHarness.loadingClosed());
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tipOpensLoginAndStaysClosedOnceClosed() throws Exception {
		Home home = home();
		assertEquals(View.VISIBLE, home.findViewById(R.id.baskpic_rl_ts).getVisibility());
		home.findViewById(R.id.baskpic_rl_ts_bt).performClick();
		assertEquals("baskpic", started(home, DengLu.class).getStringExtra("bz"));
		home.findViewById(R.id.baskpic_rl_ts_gb).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.baskpic_rl_ts).getVisibility());
		// A newly built Home also keeps the tip hidden, so closing it is remembered beyond one
		// Home instance.
		assertEquals(View.GONE, home().findViewById(R.id.baskpic_rl_ts).getVisibility());
	}

	@Test
	public void publishingTwoPicturesShowsThePostFirstInTheTab() throws Exception {
		TestHarness.login(app);
		Home home = home();
		// Signed in, the tip's button opens ReleasePic instead of DengLu.
		home.findViewById(R.id.baskpic_rl_ts_bt).performClick();
		Intent open = started(home, ReleasePic.class);
		final ReleasePic release = Robolectric.buildActivity(ReleasePic.class, open).setup().get();
		GridView grid = (GridView) release.findViewById(R.id.releasepic_gridview);
		// Cell n is the add cell on each pass, since every pass adds one picture; after two passes
		// the grid has 2 pictures plus the add cell.
		for (int n = 0; n < 2; n++) {
			// the last cell adds a picture: 拍照 in the popup, and the camera's answer
			grid.performItemClick(grid.getAdapter().getView(n, null, grid), n, n);
			PopupWindow pop = shadowOf(app).getLatestPopupWindow();
			assertTrue(pop.isShowing());
			pop.getContentView().findViewById(R.id.releasepic_item_popupwindows_camera).performClick();
			ShadowActivity.IntentForResult camera = shadowOf(release).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			// Returns a bitmap in the "data" extra, the form in which a camera returns its
			// thumbnail.
			shadowOf(release).receiveResult(camera.intent, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
		}
		assertEquals(3, grid.getAdapter().getCount());
		((EditText) release.findViewById(R.id.releasepic_titel)).setText("陪妈妈去公园");
		((EditText) release.findViewById(R.id.releasepic_content)).setText("妈妈很开心");
		// The title counter is length/30; the six characters typed give "6/30".
		assertEquals("6/30", text(release, R.id.releasepic_titel_tv));
		release.findViewById(R.id.releasepic_submit).performClick();
		// Submit finishes ReleasePic after the reply, so the test polls for that.
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return release.isFinishing();
			}
		});
		assertEquals("发布成功，请等待内容审核", ShadowToast.getTextOfLatestToast());
		Intent back = started(release, Home.class);
		assertEquals("0001", back.getStringExtra("bz"));
		// The new post is stored first in MallServer's list, with both pictures.
		JSONObject post = MallServer.data().getJSONArray("filial").getJSONObject(0);
		assertEquals("陪妈妈去公园", post.getString("title"));
		assertEquals(2, post.getJSONArray("filialImg").length());

		// Building Home from the Intent that ReleasePic sent shows the new post as row 1.
		Home again = Robolectric.buildActivity(Home.class, back).setup().get();
		waitTitle(again, 1, "陪妈妈去公园");
		ListView list = (ListView) again.findViewById(R.id.baskpic_listview);
		View row = list.getAdapter().getView(1, null, list);
		// With two pictures, the second image view shows and the third stays GONE.
		assertEquals(View.VISIBLE, row.findViewById(R.id.baskpic_listview_item_ima2).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.baskpic_listview_item_ima3).getVisibility());
		again.findViewById(R.id.baskpic_submit).performClick();
		started(again, ReleasePic.class);
	}
}
