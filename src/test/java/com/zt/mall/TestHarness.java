package com.zt.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zt.mall.server.MallServer;

/**
 * Test helpers: the server stand-in behind the app's host, the wait on the main Looper, a signed-in user, and reading screens.
 */
public class TestHarness {

	/** The stand-in's user with password "123456" (userId 1). */
	public static final String ACCOUNT = "13800000000";

	/** Starts the stand-in once per class loader, reloads its data and points the HTTP proxy at it. */
	public static void startServer() {
		int port = MallServer.start();
		MallServer.reset();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Idles the main Looper until cond holds, for at most about 10 s; returns cond at the end. */
	public static boolean waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 300 && !cond.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return cond.call();
	}

	/** Idles the main Looper for about ms milliseconds, for answers that show nothing to wait on. */
	public static void idleFor(long ms) throws Exception {
		for (long t = 0; t < ms; t += 30) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes the stand-in's user to the personal prefs, as DengLu does after signing in. */
	public static void login(Context context) throws Exception {
		JSONObject u = MallServer.userInfo(ACCOUNT);
		SharedPreferences.Editor editor = context.getSharedPreferences("personal", Context.MODE_PRIVATE).edit();
		String[] keys = { "userId", "userPwd", "userType", "account", "nickname", "icoUrl", "sex", "birthday", "phone",
				"email", "address", "goldSum", "collectNumber", "fansNumber" };
		for (String k : keys) {
			editor.putString(k, u.optString(k));
		}
		editor.putString("tx_url", u.optString("icoUrl"));
		editor.putString("state", "1");
		editor.commit();
	}

	/** Signs out as Home's 退出 does. */
	public static void logout(Context context) {
		context.getSharedPreferences("personal", Context.MODE_PRIVATE).edit().clear().putString("state", "0").commit();
	}

	/** The text of TextView id in v. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text of TextView id in a. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next screen that a started, checked to be c. */
	public static Intent started(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started, expected " + c.getSimpleName(), i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}
}
