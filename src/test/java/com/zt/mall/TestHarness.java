package com.zt.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zt.mall.server.MallServer;
import com.zt.mall.view.LoadingDialog;

/**
 * Test helpers: the server stand-in behind the app's host, the wait on the main Looper, a signed-in user, and reading screens.
 */
public class TestHarness {

	/** The stand-in's user with password "123456" (userId 1). */
	public static final String ACCOUNT = "13800000000";

	/** Starts the stand-in once per class loader, reloads its data and points the HTTP proxy at it. */
	public static void startServer() {
		// reset reloads MallServer's data, so every test starts from the same posts and users.
		int port = MallServer.start();
		MallServer.reset();
		// HttpURLConnection honours these properties, so the app's requests to its host reach this
		// local port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private static HttpServer broken;
	/**
	 * These are volatile because the server thread reads them on each call while tests change
	 * them.
	 */
	private static volatile int brokenCode;
	private static volatile String brokenBody;
	private static volatile long brokenDelay;

	/** Points the HTTP proxy at a server that answers every call with code and body, as a failing app server would. */
	public static void brokenServer(int code, String body) throws IOException {
		answerWith(code, body, 0);
	}

	/** Points the HTTP proxy at a relay that hands each call to the stand-in after delay ms, as a slow network would. */
	public static void slowServer(long delay) throws IOException {
		answerWith(0, null, delay);
	}

	private static void answerWith(int code, String body, long delay) throws IOException {
		brokenCode = code;
		brokenBody = body;
		brokenDelay = delay;
		// The server is created once and reused; later calls only change the answer and repoint
		// the proxy port.
		if (broken == null) {
			broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			broken.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					try {
						Thread.sleep(brokenDelay);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					int code = brokenCode;
					byte[] out;
					// A null body means relay mode: the call goes on to MallServer after the
					// delay.
					if (brokenBody == null) {
						HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + MallServer.port()
								+ ex.getRequestURI().getPath()).openConnection(Proxy.NO_PROXY);
						c.setRequestMethod(ex.getRequestMethod());
						c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
						c.setDoOutput(true);
						copy(ex.getRequestBody(), c.getOutputStream());
						code = c.getResponseCode();
						ByteArrayOutputStream bo = new ByteArrayOutputStream();
						// Error codes carry their body on the error stream, and getInputStream
						// throws for them.
						copy(code < 400 ? c.getInputStream() : c.getErrorStream(), bo);
						out = bo.toByteArray();
					} else {
						out = brokenBody.getBytes("UTF-8");
					}
					ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
					// An empty body gives a length of 0, which HttpServer treats as a chunked
					// reply; closing the exchange then ends it with no bytes.
					ex.sendResponseHeaders(code, out.length);
					ex.getResponseBody().write(out);
					ex.close();
				}
			});
			broken.start();
		}
		System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
	}

	/**
	 * Closes both streams; closing the connection's output stream ends the request body.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
	}

	/** Points the HTTP proxy back at the stand-in, keeping its data as the test changed it. */
	public static void serverBack() {
		// Only the port changes; the host set by startServer stays.
		System.setProperty("http.proxyPort", String.valueOf(MallServer.port()));
	}

	/** Turns the network that ifinternetCenect reads off or on. */
	public static void network(Context context, boolean on) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Idles the main Looper until cond holds, for at most about 10 s; returns cond at the end. */
	public static boolean waitFor(Callable<Boolean> cond) throws Exception {
		// This runs at most 300 rounds with a 30 ms sleep each, so about 9 s of sleep plus the
		// checks.
		for (int i = 0; i < 300 && !cond.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		// One last idle runs tasks posted during the final sleep before cond is read.
		shadowOf(Looper.getMainLooper()).idle();
		return cond.call();
	}

	/** Idles the main Looper until no LoadingDialog shows; returns whether none does. */
	public static boolean loadingClosed() throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof LoadingDialog && d.isShowing()) {
						return false;
					}
				}
				return true;
			}
		});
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
			// optString turns a missing key into an empty string.
			editor.putString(k, u.optString(k));
		}
		// The avatar is stored under tx_url as well as icoUrl.
		editor.putString("tx_url", u.optString("icoUrl"));
		// "1" marks the user as signed in; logout writes "0".
		editor.putString("state", "1");
		editor.commit();
	}

	/** Signs out as Home's 退出 does. */
	public static void logout(Context context) {
		// Clears every key, then writes "0".
		context.getSharedPreferences("personal", Context.MODE_PRIVATE).edit().clear().putString("state", "0").commit();
	}

	/** Checks that no receiver that screen registered is left registered. */
	public static void assertNoReceiverOf(Class<?> screen) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Matches the screen's inner and anonymous classes, whose names start with the
			// screen's name followed by "$".
			assertFalse(w.broadcastReceiver.getClass().getName(),
					w.broadcastReceiver.getClass().getName().startsWith(screen.getName() + "$"));
		}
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
		// Each call takes the next started intent, so consecutive calls see consecutive screens.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started, expected " + c.getSimpleName(), i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}
}
