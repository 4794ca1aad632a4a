/*
 * Exercises Home on the sort tab (bz 0004): the left list of categories from the server, each
 * category's children in the right grid, and where a category's ad picture leads. A category whose
 * ad is removed from the server data shows none and opens nothing. A failed first load must close
 * the loading dialog and toast, and a reply arriving after Home is destroyed must do no harm.
 * adOpens keeps tapping the ad inside the poll, because the ad's target is only known once its
 * answer arrives.
 */
package com.zt.mall.home;

import static com.zt.mall.TestHarness.started;
import static com.zt.mall.TestHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.calvonix.xiaobao.R;
import com.zt.mall.TestHarness;
import com.zt.mall.baskpic.BaskPicInfor;
import com.zt.mall.main.Home;
import com.zt.mall.server.MallServer;
import com.zt.mall.sort.Goodslist;

/**
 * The 分类 tab in Home: categories from the server, a category's ad and its goods.
 */
@RunWith(RobolectricTestRunner.class)
public class SortTabTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHarness.startServer();
		app = RuntimeEnvironment.getApplication();
		TestHarness.logout(app);
	}

	private static String name(GridView grid, int n) {
		// Reads a child's name from a freshly inflated grid cell at position n.
		return text(grid.getAdapter().getView(n, null, grid), R.id.sort_right_gridview_item_name);
	}

	/** Taps the category's ad until its answer has come and it opens c. */
	private static Intent adOpens(final Home home, final View ad, final Class<?> c) throws Exception {
		final Intent[] opened = new Intent[1];
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll taps again and takes the next started intent. Taps made before the
				// answer may start nothing or another activity, and those are passed over until
				// one targets c.
				ad.performClick();
				opened[0] = shadowOf(home).getNextStartedActivity();
				return opened[0] != null && c.getName().equals(opened[0].getComponent().getClassName());
			}
		});
		assertEquals(c.getName(), opened[0].getComponent().getClassName());
		return opened[0];
	}

	@Test
	public void categoriesTheirAdAndTheirGoods() throws Exception {
		final Home home = Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("bz", "0004")).setup().get();
		final ListView left = (ListView) home.findViewById(R.id.sort_left_lv);
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return left.getAdapter() != null && left.getAdapter().getCount() == 4;
			}
		});
		final GridView right = (GridView) home.findViewById(R.id.sort_right_gv);
		// Before any tap, the grid shows the first category's three children.
		assertEquals(3, right.getAdapter().getCount());
		assertEquals("保健品", name(right, 0));

		// 常用: its ad (goodstype:) opens the 分类 tab
		left.performItemClick(null, 0, 0);
		final View ad = home.findViewById(R.id.sort_right_iv);
		// The 常用 ad is a goodstype link and reopens Home on the sort tab.
		assertEquals("0004", adOpens(home, ad, Home.class).getStringExtra("bz"));

		// 居家用品: its children and its ad (filial:1)
		left.performItemClick(null, 2, 2);
		assertEquals("居家用品", text(home, R.id.sort_right_top_name));
		assertEquals(2, right.getAdapter().getCount());
		assertEquals("厨房电器", name(right, 1));
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The 居家用品 ad is a filial link and opens BaskPicInfor with filialId 1.
		assertEquals("1", adOpens(home, ad, BaskPicInfor.class).getStringExtra("filialId"));

		right.performItemClick(null, 1, 1);
		Intent goods = started(home, Goodslist.class);
		// A child opens Goodslist by its goodsType id with an empty keyword.
		assertEquals("26", goods.getStringExtra("goodsType"));
		assertEquals("", goods.getStringExtra("keyWord"));

		// a category without an ad shows none and its picture opens nothing
		JSONArray ads = MallServer.data().getJSONArray("adverts");
		// The loop walks backwards so that removing an index does not skip the element that moves
		// into its place.
		for (int i = ads.length() - 1; i >= 0; i--) {
			if ("goods_wear_page".equals(ads.getJSONObject(i).getString("advertiseId"))) {
				ads.remove(i);
			}
		}
		left.performItemClick(null, 3, 3);
		// The idle gives category 3's ad request time to answer before the tap, so nothing started
		// means there was no ad.
		TestHarness.idleFor(500);
		ad.performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aFailedFirstLoadClosesTheDialogAndALateOneIsDropped() throws Exception {
		TestHarness.brokenServer(500, "");
		Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("bz", "0004")).setup();
		// A 500 on the first load must still close the loading dialog and show the fetch-failed
		// toast.
		assertTrue(TestHarness.loadingClosed());
		assertEquals("获取数据失败,请稍后重试", ShadowToast.getTextOfLatestToast());

		// Home closed before the categories came
		TestHarness.slowServer(300);
		// Replies are delayed 300 ms while Home is paused, stopped and destroyed at once, and the
		// 1000 ms idle lets the late answer arrive afterwards. The test passes as long as that
		// late delivery throws nothing.
		Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("bz", "0004")).setup().pause().stop()
				.destroy();
		TestHarness.idleFor(1000);
	}
}
