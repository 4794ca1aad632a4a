/*
 * Drives the theme tab of Home under Robolectric. Each run opens Home with bz "0003", empties the
 * queue of activities started during setup, then clicks theme tiles and checks which screen is
 * started and with which extras. A tile either opens Goodslist at once or shows a dialog. That
 * dialog's first button opens Goodslist with an empty relativeType. Its second button opens DengLu
 * while signed out, or Select_Family after TestHarness.login.
 */
package com.zt.mall.home;

import static com.zt.mall.TestHarness.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calvonix.xiaobao.R;
import com.zt.mall.TestHarness;
import com.zt.mall.main.Home;
import com.zt.mall.sort.Goodslist;
import com.zt.mall.usercenter.DengLu;

/**
 * The 主题 tab in Home: tiles open the goods list, or the dialog that asks for a relative.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTabTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHarness.startServer();
		app = RuntimeEnvironment.getApplication();
		TestHarness.logout(app);
	}

	private Home home() {
		Home home = Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("bz", "0003")).setup().get();
		// Pops every intent queued by setup, so later checks read only what a tile or dialog click
		// started, not an older intent.
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
		return home;
	}

	private static void dialogButton(int id) {
		// Clicks a view inside the window of the most recent alert dialog, so it must follow the
		// tile click that showed that dialog.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id).performClick();
	}

	@Test
	public void tilesOpenGoodsLoginOrTheRelativeChoice() throws Exception {
		Home home = home();
		home.findViewById(R.id.theme_right_two).performClick();
		assertEquals("theme_travel", started(home, Goodslist.class).getStringExtra("themeCode"));

		// theme_left_one shows the dialog instead of opening the list; its first button still
		// reaches Goodslist, carrying relativeType as an empty string.
		home.findViewById(R.id.theme_left_one).performClick();
		dialogButton(R.id.mydialog_bt1);
		Intent look = started(home, Goodslist.class);
		assertEquals("theme_birthday", look.getStringExtra("themeCode"));
		assertEquals("", look.getStringExtra("relativeType"));

		// Signed out, the second dialog button starts DengLu with bz theme and the tile's
		// themeCode, so sign-in can route back to the theme.
		home.findViewById(R.id.theme_right_three).performClick();
		dialogButton(R.id.mydialog_bt2);
		Intent login = started(home, DengLu.class);
		assertEquals("theme", login.getStringExtra("bz"));
		assertEquals("theme_hometowns", login.getStringExtra("themeCode"));

		// A new Home is built and drained after login; the same second button now starts
		// Select_Family with bz theme instead of DengLu.
		TestHarness.login(app);
		home = home();
		home.findViewById(R.id.theme_left_two).performClick();
		dialogButton(R.id.mydialog_bt2);
		Intent pick = started(home, Select_Family.class);
		assertEquals("theme", pick.getStringExtra("bz"));
		assertEquals("theme_holiday", pick.getStringExtra("themeCode"));
	}
}
