/*
 * Tests Goodslist as opened with themeCode and goodsType extras. It reads the shown goods ids
 * through ids(), in grid mode and, after the switch button, in list mode. Results come from
 * MallServer asynchronously, so ids() waits for the expected count before reading. The tests check
 * item clicks, the back target, price ordering, paging through onFooterRefresh and onLoadMore, and
 * keyword search restarting at page one.
 */
package com.zt.mall.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import android.app.Application;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calvonix.xiaobao.R;
import com.zt.mall.TestHarness;
import com.zt.mall.main.Home;

/**
 * Goodslist as Theme, Sort and the home banner open it: filter, sort orders, paging, search and the two modes.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodslistTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHarness.startServer();
		app = RuntimeEnvironment.getApplication();
		TestHarness.logout(app);
	}

	private Goodslist open(String themeCode, String goodsType) {
		// All five extras are set, empty where unused. An empty themeCode with empty goodsType
		// lists all goods, ten per page.
		Intent i = new Intent(app, Goodslist.class).putExtra("themeCode", themeCode).putExtra("goodsType", goodsType)
				.putExtra("userRelativeId", "").putExtra("relativeType", "").putExtra("keyWord", "");
		return Robolectric.buildActivity(Goodslist.class, i).setup().get();
	}

	/** Ids of the shown goods, e.g. "1,2,8", once the view shows n of them (lists have a header and a footer row). */
	private static String ids(final AdapterView<?> v, final int n) throws Exception {
		// The list has a header and a footer row, so it holds n+2 adapter items with data starting
		// at index 1 (extra/2); the grid has neither. For n=4 in list mode, the wait is for 6
		// items and indexes 1 to 4 are read.
		final int extra = v.getId() == R.id.goodslist_listview ? 2 : 0;
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.getAdapter() != null && v.getAdapter().getCount() == n + extra;
			}
		});
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < v.getAdapter().getCount() - extra; i++) {
			// Each adapter item is a Map, and its id value is appended with commas between.
			sb.append(i > 0 ? "," : "").append(((Map<?, ?>) v.getAdapter().getItem(i + extra / 2)).get("id"));
		}
		return sb.toString();
	}

	@Test
	public void themeGoodsOpenInBothModesAndBackGoesToThemes() throws Exception {
		Goodslist a = open("theme_birthday", "");
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.goodslist_gridview);
		assertEquals("1,2,8,10", ids(grid, 4));
		// Grid position 2 is the third shown goods, 8, in the order 1,2,8,10.
		grid.performItemClick(null, 2, 2);
		assertEquals("8", shadowOf(a).getNextStartedActivity().getStringExtra("id"));

		a.findViewById(R.id.goodslist_switch).performClick();
		AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.goodslist_listview);
		assertEquals("1,2,8,10", ids(list, 4));
		// In list mode, position 1 is the first goods because position 0 is the header.
		list.performItemClick(null, 1, 1);
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("id"));

		// Back starts Home on the theme tab, bz 0003, since the list was opened from a theme.
		a.findViewById(R.id.goodslist_back).performClick();
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(Home.class.getName(), back.getComponent().getClassName());
		assertEquals("0003", back.getStringExtra("bz"));
	}

	@Test
	public void priceOrderUpThenDown() throws Exception {
		Goodslist a = open("theme_holiday", "");
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.goodslist_gridview);
		assertEquals("1,4,6,9,12", ids(grid, 5));
		// Each click toggles the price order: first 12,1,4,9,6, then its exact reverse, then the
		// first order again.
		a.findViewById(R.id.goodslist_goodsprice).performClick();
		assertEquals("12,1,4,9,6", ids(grid, 5));
		a.findViewById(R.id.goodslist_goodsprice).performClick();
		assertEquals("6,9,4,1,12", ids(grid, 5));
		a.findViewById(R.id.goodslist_goodsprice).performClick();
		assertEquals("12,1,4,9,6", ids(grid, 5));
	}

	@Test
	public void pagingAppendsInBothModesAndASearchStartsAtPageOne() throws Exception {
		Goodslist a = open("", "");
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.goodslist_gridview);
		assertEquals("1,2,3,4,5,6,7,8,9,10", ids(grid, 10));
		// onFooterRefresh(null) loads the next grid page. Page one has 10 goods, and page two
		// appends 11 to 13 instead of replacing them.
		a.onFooterRefresh(null);
		assertEquals("1,2,3,4,5,6,7,8,9,10,11,12,13", ids(grid, 13));

		a.findViewById(R.id.goodslist_switch).performClick();
		AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.goodslist_listview);
		// In list mode, onRefresh reloads page one and onLoadMore appends page two, the same 13
		// ids as the grid.
		a.onRefresh();
		ids(list, 10);
		a.onLoadMore();
		assertEquals("1,2,3,4,5,6,7,8,9,10,11,12,13", ids(list, 13));

		// after paging, a keyword search still shows its first page
		((EditText) a.findViewById(R.id.goodslist_sousou_content)).setText("老人");
		// The search must show only its own first page, 3 and 8, even though paging had advanced,
		// and the activity stays open.
		a.findViewById(R.id.goodslist_sousou_bt).performClick();
		assertEquals("3,8", ids(list, 2));
		assertFalse(a.isFinishing());

		// an empty search shows all goods from their first page, and a refresh keeps to them
		((EditText) a.findViewById(R.id.goodslist_sousou_content)).setText("");
		// An empty keyword returns to all goods from page one, and a later onRefresh keeps that
		// unfiltered list.
		a.findViewById(R.id.goodslist_sousou_bt).performClick();
		assertEquals("1,2,3,4,5,6,7,8,9,10", ids(list, 10));
		a.onRefresh();
		assertEquals("1,2,3,4,5,6,7,8,9,10", ids(list, 10));
	}
}
