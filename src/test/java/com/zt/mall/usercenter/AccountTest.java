/*
 * Tests sign-in on DengLu and registration on ZhuCe against MallServer. The tests check what each
 * screen writes to the personal SharedPreferences, where DengLu goes next for each bz extra,
 * refusals and their toasts, sign-in through the grid's ways via PlatformSignIn, and the pages
 * linked from both screens. start builds an activity from alternating key and value extras. signIn
 * fills both fields, clicks the button and waits until DengLu finishes or shows a toast.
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
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.calvonix.xiaobao.R;
import com.zt.mall.TestHarness;
import com.zt.mall.baskpic.ReleasePic;
import com.zt.mall.home.Select_Family;
import com.zt.mall.main.Home;
import com.zt.mall.server.MallServer;
import com.zt.mall.utils.Md5Util;

import standin.signin.PlatformSignIn;

/**
 * Sign-in (DengLu), register (ZhuCe) and their pages, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Application app;
	/**
	 * Read after each action to see the profile that DengLu or ZhuCe wrote.
	 */
	private SharedPreferences sp;

	@Before
	public void setUp() {
		TestHarness.startServer();
		app = RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences("personal", Context.MODE_PRIVATE);
		TestHarness.logout(app);
	}

	private <T extends Activity> T start(Class<T> c, String... extras) {
		Intent intent = new Intent(app, c);
		// Extras alternate key and value, so the count must be even.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private DengLu signIn(String bz, String account, String password, String... extras) throws Exception {
		// bz and its value go first, followed by the caller's pairs, so bz is always set.
		String[] all = new String[extras.length + 2];
		all[0] = "bz";
		all[1] = bz;
		System.arraycopy(extras, 0, all, 2, extras.length);
		final DengLu denglu = start(DengLu.class, all);
		((EditText) denglu.findViewById(R.id.denglu_zhanghao)).setText(account);
		((EditText) denglu.findViewById(R.id.denglu_mima)).setText(password);
		// Clearing toasts before the click means the wait below stops only on a toast from this
		// attempt.
		ShadowToast.reset();
		denglu.findViewById(R.id.denglu_denglubt).performClick();
		// The wait ends on finish for success or on any toast for a refusal. Its result is not
		// asserted, so callers check which one happened.
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return denglu.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return denglu;
	}

	@Test
	public void signInWritesTheProfileAndTellsHome() throws Exception {
		DengLu denglu = signIn("0002", TestHarness.ACCOUNT, "123456");
		assertTrue(denglu.isFinishing());
		assertEquals("1", sp.getString("state", ""));
		assertEquals("1", sp.getString("userId", ""));
		// The password is stored as the MD5 from Md5Util, not as typed.
		assertEquals(Md5Util.getMD5Str("123456"), sp.getString("userPwd", ""));
		assertEquals("1", sp.getString("userType", ""));
		assertEquals("孝心小宝", sp.getString("nickname", ""));
		assertEquals("男", sp.getString("sex", ""));
		assertEquals("1988-5-6", sp.getString("birthday", ""));
		assertEquals("300", sp.getString("goldSum", ""));
		assertEquals("/upload/head/1.png", sp.getString("tx_url", ""));
		// The first broadcast is the action Home reloads the user on; with bz 0002, DengLu only
		// finishes and starts no next screen.
		assertEquals("baskpicinfor.abel.action.broadcast",
				shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals(null, shadowOf(denglu).getNextStartedActivity());
	}

	@Test
	public void signInGoesWhereTheCallerWants() throws Exception {
		// Each row is bz, the expected next screen, and an optional extra name and value. For
		// example, bz theme starts Select_Family with bz denglu, and bz home passes bz_relative 奶奶
		// through to AddDesrs.
		Object[][] cases = { { "exit", Home.class, "bz", "0000" }, { "baskpic", ReleasePic.class, null, null },
				{ "theme", Select_Family.class, "bz", "denglu" }, { "home_tx", AddDesrs.class, "bz", "home_tx" },
				{ "home", AddDesrs.class, "bz_relative", "奶奶" } };
		for (Object[] c : cases) {
			// Every case passes the same themeCode and bz_relative, so only bz decides the target.
			DengLu denglu = signIn((String) c[0], TestHarness.ACCOUNT, "123456", "themeCode", "theme_birthday",
					"bz_relative", "奶奶");
			Intent next = shadowOf(denglu).getNextStartedActivity();
			assertEquals(((Class<?>) c[1]).getName(), next.getComponent().getClassName());
			if (c[2] != null) {
				assertEquals(c[3], next.getStringExtra((String) c[2]));
			}
			assertTrue(denglu.isFinishing());
		}
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
		DengLu denglu = signIn("0002", TestHarness.ACCOUNT, "654321");
		// A wrong password toasts 用户名密码错误, keeps DengLu open and leaves state 0.
		assertEquals("用户名密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(denglu.isFinishing());
		assertEquals("0", sp.getString("state", ""));

		denglu = start(DengLu.class, "bz", "0002");
		((EditText) denglu.findViewById(R.id.denglu_zhanghao)).setText(TestHarness.ACCOUNT);
		// Empty fields are refused at once. The account is checked before the password, so an
		// empty account toasts 请输入账号 even though the password is empty too.
		denglu.findViewById(R.id.denglu_denglubt).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		((EditText) denglu.findViewById(R.id.denglu_zhanghao)).setText("");
		denglu.findViewById(R.id.denglu_denglubt).performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		TestHarness.idleFor(300);
		assertFalse(denglu.isFinishing());
	}

	@Test
	public void signInWaysAnswerOrCancel() throws Exception {
		final DengLu denglu = start(DengLu.class, "bz", "0002");
		GridView grid = (GridView) denglu.findViewById(R.id.denglu_mygridview);
		// The grid offers four ways. Position 3 toasts 已取消登录 and leaves state 0.
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 3, 3);
		assertEquals("已取消登录", ShadowToast.getTextOfLatestToast());
		assertEquals("0", sp.getString("state", ""));

		// setUser supplies the user for PlatformSignIn.QQ. Position 1 signs in with it, storing
		// userType 3 and that user's nickname.
		PlatformSignIn.setUser(PlatformSignIn.QQ, "qq-10001", "QQ小宝", "http://api.shop.example/img/qq.png");
		grid.performItemClick(null, 1, 1);
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return denglu.isFinishing();
			}
		});
		assertEquals("1", sp.getString("state", ""));
		assertEquals("3", sp.getString("userType", ""));
		assertEquals("QQ小宝", sp.getString("nickname", ""));
		// the stand-in made the account on first use
		assertEquals("3", MallServer.userInfo("qq-10001").getString("userType"));
	}

	@Test
	public void registerSignsTheUserIn() throws Exception {
		final ZhuCe zhuce = start(ZhuCe.class, "bz", "home");
		((EditText) zhuce.findViewById(R.id.zhuce_zhanghao)).setText("13512345678");
		((EditText) zhuce.findViewById(R.id.zhuce_mima)).setText("abc123");
		((CheckBox) zhuce.findViewById(R.id.zhuce_cb)).setChecked(true);
		// With a phone-number account and the box ticked, ZhuCe finishes with result code 1. It
		// stores state 1, the phone and the userId the server created.
		zhuce.findViewById(R.id.zhuce_zhucebt).performClick();
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return zhuce.isFinishing();
			}
		});
		assertEquals(1, shadowOf(zhuce).getResultCode());
		assertEquals("1", sp.getString("state", ""));
		assertEquals("13512345678", sp.getString("phone", ""));
		assertEquals(sp.getString("userId", ""), MallServer.userInfo("13512345678").getString("userId"));
		// the new account signs in on DengLu
		TestHarness.logout(app);
		assertTrue(signIn("0002", "13512345678", "abc123").isFinishing());
	}

	@Test
	public void registerRefusesUntickedAgreementAndTakenAccount() throws Exception {
		ZhuCe zhuce = start(ZhuCe.class, "bz", "home");
		((EditText) zhuce.findViewById(R.id.zhuce_zhanghao)).setText("abc");
		((EditText) zhuce.findViewById(R.id.zhuce_mima)).setText("abc123");
		// Checks run in order. abc fails the account format first, then the unticked agreement is
		// refused, and only then does the server refuse the taken account.
		zhuce.findViewById(R.id.zhuce_zhucebt).performClick();
		assertEquals("请输入正确的手机号或邮箱", ShadowToast.getTextOfLatestToast());
		((EditText) zhuce.findViewById(R.id.zhuce_zhanghao)).setText(TestHarness.ACCOUNT);
		zhuce.findViewById(R.id.zhuce_zhucebt).performClick();
		assertEquals("请阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) zhuce.findViewById(R.id.zhuce_cb)).setChecked(true);
		zhuce.findViewById(R.id.zhuce_zhucebt).performClick();
		// The server's refusal arrives asynchronously, hence the wait for that exact toast.
		// Afterwards the screen stays open and state stays 0.
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "该账号已被注册".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("该账号已被注册", ShadowToast.getTextOfLatestToast());
		assertFalse(zhuce.isFinishing());
		assertEquals("0", sp.getString("state", ""));
	}

	@Test
	public void linksOpenAgreementWebPagesAndEachOther() throws Exception {
		ZhuCe zhuce = start(ZhuCe.class, "bz", "home");
		zhuce.findViewById(R.id.zhuce_xy).performClick();
		Intent xy = shadowOf(zhuce).getNextStartedActivity();
		// zhuce_xy's intent is fed to UserProtocol, which must show the protocol string resource.
		UserProtocol protocol = Robolectric.buildActivity(UserProtocol.class, xy).setup().get();
		assertEquals(app.getString(R.string.protocol),
				text(protocol, R.id.userprotocol_content));
		// zhuce_qdl leads to DengLu, and denglu_zc leads back to ZhuCe.
		zhuce.findViewById(R.id.zhuce_qdl).performClick();
		assertEquals(DengLu.class.getName(), shadowOf(zhuce).getNextStartedActivity().getComponent().getClassName());

		DengLu denglu = start(DengLu.class, "bz", "0002");
		denglu.findViewById(R.id.denglu_zc).performClick();
		assertEquals(ZhuCe.class.getName(), shadowOf(denglu).getNextStartedActivity().getComponent().getClassName());
		denglu.findViewById(R.id.denglu_wjmm).performClick();
		Intent wjmm = shadowOf(denglu).getNextStartedActivity();
		// denglu_wjmm's intent is run through MyWebView, which titles the page 找回密码 and loads
		// getpassword.html under the server base.
		MyWebView page = Robolectric.buildActivity(MyWebView.class, wjmm).setup().get();
		assertEquals("找回密码", text(page, R.id.webview_title));
		assertEquals("http://api.shop.example/getpassword.html",
				shadowOf((WebView) page.findViewById(R.id.webview_webView1)).getLastLoadedUrl());
		// Home's 联系我们
		page = start(MyWebView.class, "content", "connect.html");
		// The content extra connect.html gives the title 联系我们 and loads that page under the same
		// base.
		assertEquals("联系我们", text(page, R.id.webview_title));
		assertEquals("http://api.shop.example/connect.html",
				shadowOf((WebView) page.findViewById(R.id.webview_webView1)).getLastLoadedUrl());
	}
}
