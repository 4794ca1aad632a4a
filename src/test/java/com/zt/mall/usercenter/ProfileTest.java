/*
 * Checks the profile screen and its editors under Robolectric: PersonalDate shows values from the
 * personal preferences, UpdateInformation edits one field chosen by its bz extra, and UpdateSex
 * edits the sex. Each setUp builds a fresh PersonalDate after login, and every editor is opened
 * from it for a result, submitted, then its result handed back by hand. Each change is checked in
 * three places: the profile text, the preferences and the server's user record.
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
import android.content.SharedPreferences;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.calvonix.xiaobao.R;
import com.zt.mall.TestHarness;
import com.zt.mall.server.MallServer;
import com.zt.mall.utils.Md5Util;

/**
 * The profile (PersonalDate) and its edits through UpdateInformation and UpdateSex.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private Application app;
	/**
	 * Read directly to check what the editors saved.
	 */
	private SharedPreferences sp;
	private PersonalDate personal;

	@Before
	public void setUp() throws Exception {
		TestHarness.startServer();
		app = RuntimeEnvironment.getApplication();
		TestHarness.login(app);
		sp = app.getSharedPreferences("personal", Context.MODE_PRIVATE);
		// Built after login so it shows the signed-in profile; every editor's result is returned
		// to this instance.
		personal = Robolectric.buildActivity(PersonalDate.class, new Intent(app, PersonalDate.class)).setup().get();
	}

	/** The signed-in user as the stand-in holds it. */
	private JSONObject user() throws Exception {
		return MallServer.data().getJSONArray("users").getJSONObject(0);
	}

	/** Taps a profile row and starts the editor it opens. */
	private Intent open(int row) {
		personal.findViewById(row).performClick();
		// Consumes the started intent; the same intent later identifies the request when the
		// result is handed back.
		return shadowOf(personal).getNextStartedActivityForResult().intent;
	}

	/** Submits an editor, waits for its answer and hands its result back to PersonalDate. */
	private void submit(final Activity a, int submitId) throws Exception {
		// Cleared first, so a toast from an earlier step can't end the wait.
		ShadowToast.reset();
		a.findViewById(submitId).performClick();
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Either outcome ends the wait: the editor finishes on success or shows a toast on
				// refusal.
				return a.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// a.getIntent() matches the intent PersonalDate started, so PersonalDate gets the request
		// code it used; this also runs after a refusal, with whatever code the editor holds.
		shadowOf(personal).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	private UpdateInformation edit(int row, String value) throws Exception {
		UpdateInformation u = Robolectric.buildActivity(UpdateInformation.class, open(row)).setup().get();
		((EditText) u.findViewById(R.id.updateinformation_et)).setText(value);
		submit(u, R.id.updateinformation_submit);
		return u;
	}

	@Test
	public void showsTheProfileFromPrefs() {
		assertEquals("孝心小宝", text(personal, R.id.personaldate_nikename));
		assertEquals("男", text(personal, R.id.personaldate_sex));
		assertEquals("1988-5-6", text(personal, R.id.personaldate_brithday));
		assertEquals("13800000000", text(personal, R.id.personaldate_phone));
		assertEquals("xiaobao@shop.example", text(personal, R.id.personaldate_email));
		assertEquals("朝阳区建国路88号", text(personal, R.id.personaldate_address_infor));
	}

	@Test
	public void eachFieldEditComesBackToTheProfile() throws Exception {
		// Columns: the profile row tapped, the bz the editor receives, the typed value, the result
		// code returned, the profile TextView, and the key in both the preferences and the user
		// record. For example the nickname row sends bz 0 and returns code 1.
		Object[][] cases = { { R.id.personaldate_rl_nickname, "0", "小宝二号", 1, R.id.personaldate_nikename, "nickname" },
				{ R.id.personaldate_rl_phone, "1", "13811112222", 10, R.id.personaldate_phone, "phone" },
				{ R.id.personaldate_rl_email, "2", "bao@shop.example", 3, R.id.personaldate_email, "email" },
				{ R.id.personaldate_rl_address, "4", "海淀区中关村1号", 6, R.id.personaldate_address_infor, "address" },
				{ R.id.personaldate_rl_brithday, "5", "1989-10-1", 7, R.id.personaldate_brithday, "birthday" } };
		for (Object[] c : cases) {
			UpdateInformation u = edit((Integer) c[0], (String) c[2]);
			assertEquals(c[1], u.getIntent().getStringExtra("bz"));
			// c[3] is an Integer, so this compares boxed values through assertEquals(Object,
			// Object).
			assertEquals(c[3], shadowOf(u).getResultCode());
			assertEquals(c[2], text(personal, (Integer) c[4]));
			assertEquals(c[2], sp.getString((String) c[5], ""));
			assertEquals(c[2], user().getString((String) c[5]));
		}
		// a saved birthday is shown again when the editor reopens
		UpdateInformation u = Robolectric.buildActivity(UpdateInformation.class, open(R.id.personaldate_rl_brithday))
				.setup().get();
		// The editor shows the saved birthday when reopened.
		assertEquals("1989-10-1", text(u, R.id.updateinformation_et));
	}

	@Test
	public void passwordChangeChecksTheOldOne() throws Exception {
		UpdateInformation u = Robolectric.buildActivity(UpdateInformation.class, open(R.id.personaldate_rl_psw)).setup()
				.get();
		((EditText) u.findViewById(R.id.updateinformation_et)).setText("000000");
		((EditText) u.findViewById(R.id.updateinformation_mima1_et)).setText("654321");
		((EditText) u.findViewById(R.id.updateinformation_mima2_et)).setText("654321");
		submit(u, R.id.updateinformation_submit);
		// A wrong old password is refused with a toast and the editor stays open for the retry
		// below.
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(u.isFinishing());

		((EditText) u.findViewById(R.id.updateinformation_et)).setText("123456");
		submit(u, R.id.updateinformation_submit);
		assertEquals(4, shadowOf(u).getResultCode());
		// With the right old password the code is 4, and both the preferences and the server hold
		// the MD5 of the new password, not the plain text.
		assertEquals(Md5Util.getMD5Str("654321"), sp.getString("userPwd", ""));
		assertEquals(Md5Util.getMD5Str("654321"), user().getString("userPwd"));
	}

	@Test
	public void sexIsSentAsShownOrAsTapped() throws Exception {
		// submitted without a tap: the current sex goes
		UpdateSex s = Robolectric.buildActivity(UpdateSex.class, open(R.id.personaldate_rl_sex)).setup().get();
		submit(s, R.id.updatesex_submit);
		// An untouched submit still returns code 5 and keeps the shown sex.
		assertEquals(5, shadowOf(s).getResultCode());
		assertEquals("男", text(personal, R.id.personaldate_sex));

		s = Robolectric.buildActivity(UpdateSex.class, open(R.id.personaldate_rl_sex)).setup().get();
		// Tapping the female row changes the value saved in all three places.
		s.findViewById(R.id.updatesex_rl_nv).performClick();
		submit(s, R.id.updatesex_submit);
		assertTrue(s.isFinishing());
		assertEquals("女", text(personal, R.id.personaldate_sex));
		assertEquals("女", sp.getString("sex", ""));
		assertEquals("女", user().getString("sex"));
	}
}
