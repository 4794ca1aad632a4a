/*
 * Exercises the message screens under Robolectric against MallServer: the news list with its
 * MessageDB copy and clear button, a news item's detail, and the web page for a banner link. setUp
 * starts the server but doesn't log in. The list test checks the server rows, the screen and the
 * database together, then reopens the screen to show what clearing keeps out.
 */
package com.zt.mall.usercenter;

import static com.zt.mall.TestHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvonix.xiaobao.R;
import com.zt.mall.TestHarness;
import com.zt.mall.db.MessageDB;
import com.zt.mall.server.MallServer;

/**
 * MessageCenter, MessageCenterInfor and MessageWebView against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHarness.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Closes the cursor after counting so repeated checks don't leave cursors open.
	 */
	private static int stored(MessageDB db) {
		Cursor c = db.getAll();
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void messageCenterListsNewsNewestFirstAndClears() throws Exception {
		MessageCenter a = Robolectric.buildActivity(MessageCenter.class, new Intent(app, MessageCenter.class)).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.messagecenter_listview);
		// The boolean from waitFor is dropped here; the assertEquals after it does the check.
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Rows are newest first: row 0 holds the latest item, and position 2, the oldest, opens
		// the detail with id 1.
		assertEquals("晒出你给长辈的礼物,赢取双倍金币。", text(row, R.id.messagecenter_listview_item_content));
		assertEquals("2015-06-13 09:00:00", text(row, R.id.messagecenter_listview_item_time));
		MessageDB db = new MessageDB(app);
		db.open();
		// Each loaded item is also stored locally, three rows for three items.
		assertEquals(3, stored(db));

		list.performItemClick(null, 2, 2);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MessageCenterInfor.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("id"));

		// 清空
		a.findViewById(R.id.messagecenter_clear).performClick();
		// Clearing empties the adapter and the table at once and shows the empty hint.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, stored(db));
		assertEquals(View.VISIBLE, a.findViewById(R.id.messagecenter_tx).getVisibility());
		db.close();

		// reopened, the cleared ones stay gone and only a newer one comes in
		MallServer.data().getJSONArray("news").put(new JSONObject().put("id", 4).put("title", "重阳节").put("content", "重阳节礼物上新")
				.put("imgUrl", "").put("clickUrl", "").put("dateTime", "2015-06-14 09:00:00.0"));
		a = Robolectric.buildActivity(MessageCenter.class, new Intent(app, MessageCenter.class)).setup().get();
		final ListView again = (ListView) a.findViewById(R.id.messagecenter_listview);
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.getAdapter().getCount() > 0;
			}
		});
		// Exactly one row shows: the cleared items stay out and only the new one is listed.
		assertEquals(1, again.getAdapter().getCount());
		assertEquals("重阳节礼物上新", text(again.getAdapter().getView(0, null, again), R.id.messagecenter_listview_item_content));
	}

	@Test
	public void messageCenterInforShowsTheNews() throws Exception {
		final MessageCenterInfor a = Robolectric.buildActivity(MessageCenterInfor.class, new Intent(app, MessageCenterInfor.class)
				.putExtra("id", "2").putExtra("bz", "tongzhilan")).setup().get();
		final ImageView iv = (ImageView) a.findViewById(R.id.messagecenterinfor_content_iv);
		// The starting drawable is kept so the wait can tell when the loaded picture has replaced
		// it; identity is compared, not content.
		final Drawable before = iv.getDrawable();
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return iv.getDrawable() != before;
			}
		});
		// Texts are looked up through the decor view rather than the activity.
		assertEquals("父亲节礼物推荐", text(a.getWindow().getDecorView(), R.id.messagecenterinfor_title));
		assertEquals("为爸爸精选的十款实用好礼。", text(a.getWindow().getDecorView(), R.id.messagecenterinfor_content));
		assertNotSame(before, iv.getDrawable());
		a.findViewById(R.id.messagecenterinfor_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void messageWebViewLoadsTheBannerUrl() throws Exception {
		MessageWebView a = Robolectric.buildActivity(MessageWebView.class, new Intent(app, MessageWebView.class)
				.putExtra("content", "http://api.shop.example/news.html?newsId=1")).setup().get();
		assertEquals("http://api.shop.example/news.html?newsId=1",
				shadowOf((WebView) a.findViewById(R.id.webview_webView1)).getLastLoadedUrl());
		assertEquals("孝宝", text(a.getWindow().getDecorView(), R.id.webview_title));
		a.findViewById(R.id.webview_back).performClick();
		assertTrue(a.isFinishing());
	}
}
