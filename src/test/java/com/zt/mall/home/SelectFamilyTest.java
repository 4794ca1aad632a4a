/*
 * Opens Select_Family the way the theme flow does (bz theme, themeCode theme_birthday) for a
 * logged-in user. It checks the listed relatives, the phone button with and without a number, the
 * goods a row opens, and the add and back buttons. A second test stores a password in the personal
 * preferences that no longer matches, then expects a forced logout.
 */
package com.zt.mall.home;

import static com.zt.mall.TestHarness.started;
import static com.zt.mall.TestHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.calvonix.xiaobao.R;
import com.zt.mall.TestHarness;
import com.zt.mall.sort.Goodslist;
import com.zt.mall.usercenter.AddDesrs;
import com.zt.mall.usercenter.DengLu;

/**
 * Select_Family as the Theme dialog opens it: the user's relatives, each opening the theme's goods for that relative.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectFamilyTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHarness.startServer();
		app = RuntimeEnvironment.getApplication();
		TestHarness.login(app);
	}

	private Select_Family open() {
		return Robolectric.buildActivity(Select_Family.class, new Intent(app, Select_Family.class)
				.putExtra("bz", "theme").putExtra("themeCode", "theme_birthday")).setup().get();
	}

	@Test
	public void relativesOpenTheThemeGoodsForThem() throws Exception {
		Select_Family a = open();
		final ListView list = (ListView) a.findViewById(R.id.myfamily_listview);
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The logged-in user has two relatives on the server.
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("妈妈", text(row, R.id.myfamily_listview_item_chengwei));
		assertEquals("李秀英", text(row, R.id.myfamily_listview_item_name));
		assertEquals("花园路12号", text(row, R.id.myfamily_listview_item_address));
		row.findViewById(R.id.myfamily_listview_item_phone).performClick();
		// Row 1 has no phone number, so its phone button only shows a toast asking for one.
		assertEquals("请在亲人信息中添加电话号码", ShadowToast.getTextOfLatestToast());
		list.getAdapter().getView(0, null, list).findViewById(R.id.myfamily_listview_item_phone).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Row 0 has a number, and its phone button opens the dialer with it rather than calling.
		assertEquals("tel:13912345678", dial.getDataString());

		list.performItemClick(null, 1, 1);
		Intent goods = started(a, Goodslist.class);
		assertEquals("2", goods.getStringExtra("userRelativeId"));
		assertEquals("mother", goods.getStringExtra("relativeType"));
		// The row's relative id and type go to Goodslist together with the themeCode this page was
		// opened with.
		assertEquals("theme_birthday", goods.getStringExtra("themeCode"));
		a.findViewById(R.id.myfamily_add).performClick();
		Intent add = started(a, AddDesrs.class);
		assertEquals("selectfamily", add.getStringExtra("bz"));
		// Add passes its own origin, selectfamily, and keeps the themeCode so the flow can
		// continue after a relative is added.
		assertEquals("theme_birthday", add.getStringExtra("themeCode"));
		a.findViewById(R.id.myfamily_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aChangedPasswordLogsOut() throws Exception {
		// commit writes synchronously, so the wrong password is in place before the activity is
		// created and reads it.
		app.getSharedPreferences("personal", Context.MODE_PRIVATE).edit().putString("userPwd", "0").commit();
		final Select_Family a = open();
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		assertEquals("exit", started(a, DengLu.class).getStringExtra("bz"));
		assertEquals("用户密码已变更,请重新登录", ShadowToast.getTextOfLatestToast());
		// Logging out resets state to "0" and empties userId in the personal preferences.
		assertEquals("0", app.getSharedPreferences("personal", Context.MODE_PRIVATE).getString("state", ""));
		assertEquals("", app.getSharedPreferences("personal", Context.MODE_PRIVATE).getString("userId", ""));
	}
}
