/*
 * Opens Encyclopedia_infor for two articles and checks the shown fields and whether the content
 * picture appears. It then checks that Release_Encyclopedia signs the user out on open when the
 * stored password does not match the account. Each test starts with MallServer reloaded and the
 * user signed out.
 */
package com.zt.mall.encyclopedia;

import static com.zt.mall.TestHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.calvonix.xiaobao.R;
import com.zt.mall.TestHarness;
import com.zt.mall.usercenter.DengLu;

/**
 * Articles: Encyclopedia_infor, and Release_Encyclopedia's check of the stored password, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EncyclopediaScreensTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHarness.startServer();
		app = RuntimeEnvironment.getApplication();
		TestHarness.logout(app);
	}

	/**
	 * Waits until the title is filled, taking that as the sign the article's reply has been shown.
	 */
	private Encyclopedia_infor open(String loreId) throws Exception {
		final Encyclopedia_infor infor = Robolectric.buildActivity(Encyclopedia_infor.class,
				new Intent(app, Encyclopedia_infor.class).putExtra("loreId", loreId)).setup().get();
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(infor, R.id.encyclopedia_infor_biaoti).length() > 0;
			}
		});
		return infor;
	}

	@Test
	public void articleShowsItsTextAndPictureWhenItHasOne() throws Exception {
		Encyclopedia_infor infor = open("1");
		assertEquals("高血压老人的日常饮食", text(infor, R.id.encyclopedia_infor_biaoti));
		assertEquals("2015-06-12 08:00:00", text(infor, R.id.encyclopedia_infor_time));
		assertEquals("浏览：211次", text(infor, R.id.encyclopedia_infor_seenum));
		assertTrue(text(infor, R.id.encyclopedia_infor_username).length() > 0);
		assertTrue(text(infor, R.id.encyclopedia_infor_content_tv).length() > 0);
		// Article 1 has a content picture, so the view is VISIBLE; article 2 has none and it is
		// GONE.
		assertEquals(View.VISIBLE, infor.findViewById(R.id.encyclopedia_infor_content_iv).getVisibility());
		infor.findViewById(R.id.encyclopedia_infor_back).performClick();
		assertTrue(infor.isFinishing());

		// no content picture
		infor = open("2");
		assertEquals("糖尿病患者如何选择水果", text(infor, R.id.encyclopedia_infor_biaoti));
		assertEquals(View.GONE, infor.findViewById(R.id.encyclopedia_infor_content_iv).getVisibility());
	}

	@Test
	public void releaseLogsOutAtOpenOnAWrongStoredPassword() throws Exception {
		TestHarness.login(app);
		final SharedPreferences sp = app.getSharedPreferences("personal", Context.MODE_PRIVATE);
		// Replaces the signed-in password with a value that is not the account's.
		sp.edit().putString("userPwd", "e10adc3949ba59abbe56e057f20f883f0").commit();
		Release_Encyclopedia release = Robolectric.buildActivity(Release_Encyclopedia.class,
				new Intent(app, Release_Encyclopedia.class)).setup().get();
		// The sign-out happens after a reply, so the test polls until state turns 0.
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(sp.getString("state", ""));
			}
		});
		assertEquals("0", sp.getString("state", ""));
		// userId is empty too, so the prefs were cleared and not just flagged.
		assertEquals("", sp.getString("userId", ""));
		assertEquals("用户密码已变更,请重新登录", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(release).getNextStartedActivity();
		assertEquals(DengLu.class.getName(), login.getComponent().getClassName());
		// DengLu is opened with bz "exit".
		assertEquals("exit", login.getStringExtra("bz"));
	}
}
