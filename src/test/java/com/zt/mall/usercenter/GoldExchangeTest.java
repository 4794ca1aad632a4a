/*
 * Drives the gold-coin screens under Robolectric against MallServer: the balance and record list,
 * the gift grid with its two sorts, a gift's detail, the exchange form with its relation picker,
 * editing a record, and the rules page. setUp starts the server and logs in before any screen is
 * built, so every load and submit reaches the seeded data. Screens are chained by hand: the intent
 * one screen starts is read from its shadow and used to build the next, and a picker's result is
 * handed back with receiveResult. Rows are read by inflating adapter views, and server-side
 * effects are checked in MallServer.data().
 */
package com.zt.mall.usercenter;

import static com.zt.mall.TestHarness.started;
import static com.zt.mall.TestHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.calvonix.xiaobao.R;
import com.zt.mall.TestHarness;
import com.zt.mall.baskpic.ReleasePic;
import com.zt.mall.db.MyDesrsDB;
import com.zt.mall.encyclopedia.Release_Encyclopedia;
import com.zt.mall.server.MallServer;

/**
 * Gold coins: balance and records, the gift catalog and detail, exchanging and editing a record, the rules.
 */
@RunWith(RobolectricTestRunner.class)
public class GoldExchangeTest {

	/**
	 * Application context for intents and the local database helper; reassigned in each setUp.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHarness.startServer();
		app = RuntimeEnvironment.getApplication();
		TestHarness.login(app);
	}

	/**
	 * Runs the full setup lifecycle and keeps only the instance, so activities started here are
	 * never paused or destroyed; the test that checks teardown keeps its controller instead.
	 */
	private <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Needs the exact count, not a minimum; the null check covers the time before the screen has
	 * set its adapter.
	 */
	private static void waitCount(final AdapterView<?> v, final int n) throws Exception {
		assertTrue(TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.getAdapter() != null && v.getAdapter().getCount() == n;
			}
		}));
	}

	private static void waitText(final Activity a, final int id, final String text) throws Exception {
		assertTrue(TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		}));
	}

	private static void waitFinish(final Activity a) throws Exception {
		assertTrue(TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		}));
	}

	/**
	 * Builds a fresh row with getView and no view to recycle, so the text is what the adapter
	 * binds at that position whether or not the row is laid out on screen.
	 */
	private static String row(AdapterView<?> v, int position, int id) {
		return text(v.getAdapter().getView(position, null, v), id);
	}

	/**
	 * Throws ClassCastException if the id names a view that isn't an EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Declared in this class, this hides the statically imported TestHarness.started here. Each
	 * call consumes the next started intent from the activity's shadow, so repeated calls read
	 * starts in order, and it throws NullPointerException when nothing was started.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private MyExChange myExChange() throws Exception {
		return start(MyExChange.class, new Intent(app, MyExChange.class));
	}

	/**
	 * resId and resTitle are the same extras the grid's exchange button and the detail's button
	 * are checked to send.
	 */
	private Exchange_To exchangeTo(String resId, String resTitle) {
		Intent i = new Intent(app, Exchange_To.class).putExtra("resId", resId).putExtra("resTitle", resTitle);
		return start(Exchange_To.class, i);
	}

	@Test
	public void myExChangeShowsBalanceAndRecordsAndOpensRulesAndGifts() throws Exception {
		MyExChange m = myExChange();
		ListView l = (ListView) m.findViewById(R.id.myexchange_listview);
		// The seeded account has two records and a balance of 300; the balance is waited for on
		// its own, since a filled list doesn't prove the balance text is set.
		waitCount(l, 2);
		waitText(m, R.id.myexchange_goldnum, "300");
		assertEquals("老花镜", row(l, 0, R.id.myexchange_listview_item_goodsname));
		assertEquals("2015-06-09 10:00:00", row(l, 0, R.id.myexchange_listview_item_time));

		// The second row carries exchangeId 1 and resId 1.
		l.performItemClick(null, 1, 1);
		Intent record = shadowOf(m).getNextStartedActivity();
		assertEquals(MyExChangeInfor.class.getName(), record.getComponent().getClassName());
		assertEquals("1", record.getStringExtra("exchangeId"));
		assertEquals("1", record.getStringExtra("resId"));
		// Help and exchange are tapped one at a time so each started() call reads the intent its
		// own tap produced.
		m.findViewById(R.id.myexchange_heple).performClick();
		assertEquals(Help.class.getName(), started(m));
		m.findViewById(R.id.myexchange_duihuan).performClick();
		assertEquals(ExChange.class.getName(), started(m));
	}

	@Test
	public void aRecordWithoutPicturesShowsAndClosingUnregisters() throws Exception {
		// Every gift's picture list is emptied on the server before the screen is built, so the
		// records load with no images.
		JSONArray gifts = MallServer.data().getJSONArray("gifts");
		for (int i = 0; i < gifts.length(); i++) {
			gifts.getJSONObject(i).put("listResImgApi", new JSONArray());
		}
		ActivityController<MyExChange> controller = Robolectric.buildActivity(MyExChange.class,
				new Intent(app, MyExChange.class)).setup();
		ListView l = (ListView) controller.get().findViewById(R.id.myexchange_listview);
		waitCount(l, 2);
		assertEquals("老花镜", row(l, 0, R.id.myexchange_listview_item_goodsname));
		// A full pause, stop and destroy runs before the receiver check, so the check sees
		// MyExChange after it has been destroyed.
		controller.pause().stop().destroy();
		TestHarness.assertNoReceiverOf(MyExChange.class);
	}

	@Test
	public void exChangeSortsGiftsByTimeAndGoldAndOpensThem() throws Exception {
		ExChange e = start(ExChange.class, new Intent(app, ExChange.class));
		final AdapterView<?> g = (AdapterView<?>) e.findViewById(R.id.exchange_gridview);
		// The default order of the four seeded gifts is checked by the names of its first and last
		// rows.
		waitCount(g, 4);
		assertEquals("孝心保温杯", row(g, 0, R.id.exchange_item_name));
		assertEquals("养生茶礼盒", row(g, 3, R.id.exchange_item_name));

		// The first tap on the gold header puts the 200-coin gift first; the second tap reverses
		// the order, so 1000 comes first and 200 last.
		e.findViewById(R.id.exchange_rl_goldnum).performClick();
		waitCount(g, 4);
		assertEquals("200", row(g, 0, R.id.exchange_item_goldnum));
		e.findViewById(R.id.exchange_rl_goldnum).performClick();
		// The count stays 4 across sorts, so it can't show the reload is done; the wait also
		// requires the new first value.
		assertTrue(TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return g.getAdapter().getCount() == 4 && "1000".equals(row(g, 0, R.id.exchange_item_goldnum));
			}
		}));
		assertEquals("200", row(g, 3, R.id.exchange_item_goldnum));

		// In the descending order row 0 is the 1000-coin gift, whose detail opens with id 4.
		g.performItemClick(null, 0, 0);
		Intent detail = shadowOf(e).getNextStartedActivity();
		assertEquals(ExChange_Infor.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("id"));
		// The button is taken from a freshly inflated row at position 1, which in this order
		// carries resId 3; the started form is read from the application's shadow.
		g.getAdapter().getView(1, null, g).findViewById(R.id.exchange_item_duihuan).performClick();
		Intent form = shadowOf(app).getNextStartedActivity();
		assertEquals(Exchange_To.class.getName(), form.getComponent().getClassName());
		assertEquals("3", form.getStringExtra("resId"));
		assertEquals("按摩靠垫", form.getStringExtra("resTitle"));

		// a sort whose reload fails leaves no old gifts to tap; an unreadable reply closes the dialog too
		TestHarness.brokenServer(500, "");
		e.findViewById(R.id.exchange_rl_time).performClick();
		// Both the adapter and the grid report 0, so no gift from the earlier order is left to
		// tap.
		assertEquals(0, g.getAdapter().getCount());
		assertEquals(0, g.getCount());
		assertTrue(TestHarness.loadingClosed());
		TestHarness.brokenServer(200, "<html>");
		e.findViewById(R.id.exchange_rl_time).performClick();
		assertTrue(TestHarness.loadingClosed());
		assertEquals("获取数据失败,请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exChangeInforShowsTheGiftWithPicturesAndOpensTheForm() throws Exception {
		// Only the id extra is given; the name, price and pictures are waited for as they load for
		// that id.
		ExChange_Infor info = start(ExChange_Infor.class, new Intent(app, ExChange_Infor.class).putExtra("id", "1"));
		waitText(info, R.id.exchange_infor_goodsname, "孝心保温杯");
		// The price is the coin count followed by a text suffix; the gift's two pictures give two
		// pager pages and two indicator children.
		assertEquals("200金币", text(info, R.id.exchange_infor_goldnum));
		assertEquals(2, ((ViewPager) info.findViewById(R.id.exchange_infor_pager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) info.findViewById(R.id.exchange_infor_viewGroup)).getChildCount());
		// The description page is loaded from a URL that carries the gift id.
		assertEquals("http://api.shop.example/res.html?id=1",
				shadowOf((android.webkit.WebView) info.findViewById(R.id.exchange_infor_webView1)).getLastLoadedUrl());

		info.findViewById(R.id.exchange_infor_nowdh).performClick();
		Intent form = shadowOf(info).getNextStartedActivity();
		assertEquals(Exchange_To.class.getName(), form.getComponent().getClassName());
		assertEquals("1", form.getStringExtra("resId"));
		assertEquals("孝心保温杯", form.getStringExtra("resTitle"));
		info.findViewById(R.id.exchange_infor_back).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void exchangeLowersTheBalanceAndAddsTheRecord() throws Exception {
		// Seeds the local relatives table with one row; its last argument, 2, is the type id the
		// submitted record later carries as giveUserTypeId.
		MyDesrsDB db = new MyDesrsDB(app);
		db.open();
		db.insert("1", "妈妈", "李秀英", "1960-2-1", "13912345679", "花园路12号", "北京市北京市海淀区", "", "", "", "", "", "", "2");
		db.close();
		Exchange_To to = exchangeTo("1", "孝心保温杯");
		assertEquals("孝心保温杯", text(to, R.id.exchange_to_goodsname));
		to.findViewById(R.id.exchange_to_to).performClick();
		// The picker is started for a result with bz exchangeto, and the test builds it from that
		// same intent.
		Intent pick = shadowOf(to).getNextStartedActivityForResult().intent;
		assertEquals("exchangeto", pick.getStringExtra("bz"));
		Select_cw cw = start(Select_cw.class, pick);
		ListView titles = (ListView) cw.findViewById(R.id.select_cw_listview);
		// The relation list has eight titles; position 1 is chosen and the loop idles before
		// submit so the tap takes effect.
		waitCount(titles, 8);
		titles.performItemClick(null, 1, 1);
		TestHarness.idleFor(60);
		cw.findViewById(R.id.select_cw_submit).performClick();
		// The pick intent is passed back so the form's result handler gets its own request code;
		// the form then fills recipient, name and address from the stored relative.
		shadowOf(to).receiveResult(pick, shadowOf(cw).getResultCode(), shadowOf(cw).getResultIntent());
		assertEquals("妈妈", text(to, R.id.exchange_to_to));
		assertEquals("李秀英", text(to, R.id.exchange_to_toname));
		// The address is the region followed directly by the street, with nothing between them.
		assertEquals("北京市北京市海淀区花园路12号", text(to, R.id.exchange_to_address));

		// A five-digit number is refused with a toast that is already showing when the tap
		// returns.
		type(to, R.id.exchange_to_phone, "12345");
		to.findViewById(R.id.exchange_to_submit).performClick();
		assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
		type(to, R.id.exchange_to_phone, "13912345679");
		type(to, R.id.exchange_to_beizhu, "周末送到");
		to.findViewById(R.id.exchange_to_submit).performClick();
		// On success the form finishes, opens MyExChange and sends a broadcast, the first one the
		// application recorded.
		waitFinish(to);
		assertEquals(MyExChange.class.getName(), started(to));
		assertEquals("Exchange_To.abel.action.broadcast", shadowOf(app).getBroadcastIntents().get(0).getAction());

		MyExChange m = myExChange();
		ListView l = (ListView) m.findViewById(R.id.myexchange_listview);
		// The balance falls from 300 to 100, the 200 coins this gift costs, and the new record
		// comes first both in the list and at index 0 of the server's exchanges.
		waitCount(l, 3);
		waitText(m, R.id.myexchange_goldnum, "100");
		assertEquals("孝心保温杯", row(l, 0, R.id.myexchange_listview_item_goodsname));
		JSONObject record = MallServer.data().getJSONArray("exchanges").getJSONObject(0);
		assertEquals("李秀英", record.getString("giveUserName"));
		assertEquals("周末送到", record.getString("note"));
		assertEquals("2", record.getString("giveUserTypeId"));
	}

	@Test
	public void tooSmallBalanceIsRefused() throws Exception {
		// Gift 4 costs 1000 coins against a balance of 300, so the submit is refused, the form
		// stays open and the server keeps its two records.
		Exchange_To to = exchangeTo("4", "养生茶礼盒");
		type(to, R.id.exchange_to_toname, "张建国");
		type(to, R.id.exchange_to_phone, "13912345678");
		type(to, R.id.exchange_to_address, "北京市朝阳区幸福小区3号楼");
		to.findViewById(R.id.exchange_to_submit).performClick();
		assertTrue(TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "金币不足,无法兑换".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertFalse(to.isFinishing());
		assertEquals(2, MallServer.data().getJSONArray("exchanges").length());

		// a reply that can't be read is a failed submit
		TestHarness.brokenServer(200, "<html>");
		to.findViewById(R.id.exchange_to_submit).performClick();
		assertTrue(TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "提交失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertFalse(to.isFinishing());
	}

	@Test
	public void waitingRecordTakesANewRecipientAndADoneOneDoesNot() throws Exception {
		// The intent is reused below with its extras overwritten for the second record.
		Intent i = new Intent(app, MyExChangeInfor.class).putExtra("exchangeId", "1").putExtra("resId", "1");
		MyExChangeInfor info = start(MyExChangeInfor.class, i);
		// Record 1 is waiting, so its recipient can be changed; the edit lands at index 1 of the
		// server's exchanges with the type id still 1.
		waitText(info, R.id.myexchangeinfor_state, "等待兑换");
		assertEquals("孝心保温杯", text(info, R.id.myexchangeinfor_goodsname));
		assertEquals("张建国", text(info, R.id.myexchangeinfor_toname));
		type(info, R.id.myexchangeinfor_toname, "张小军");
		type(info, R.id.myexchangeinfor_phone, "13800001111");
		info.findViewById(R.id.myexchangeinfor_submit).performClick();
		waitFinish(info);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MyExChange.class.getName(), started(info));
		JSONObject record = MallServer.data().getJSONArray("exchanges").getJSONObject(1);
		assertEquals("张小军", record.getString("giveUserName"));
		assertEquals("13800001111", record.getString("giveUserMobile"));
		assertEquals("1", record.getString("giveUserTypeId"));

		// putExtra replaces both values on the same intent, so the second screen opens record 2.
		i.putExtra("exchangeId", "2").putExtra("resId", "2");
		MyExChangeInfor done = start(MyExChangeInfor.class, i);
		// Record 2 is done and shows its shipping line; its submit is refused with a toast and the
		// screen stays open.
		waitText(done, R.id.myexchangeinfor_state, "兑换成功");
		assertEquals("顺丰快递 SF1000000001", text(done, R.id.myexchangeinfor_wlinfor));
		done.findViewById(R.id.myexchangeinfor_submit).performClick();
		assertEquals("已兑换，无法修改信息", ShadowToast.getTextOfLatestToast());
		assertFalse(done.isFinishing());
	}

	@Test
	public void helpShowsTheGoldRulesAndItsShortcuts() throws Exception {
		final Help h = start(Help.class, new Intent(app, Help.class));
		// The rules text is recognized by its first rule, then the two shortcuts open the picture
		// and encyclopedia release screens in order.
		assertTrue(TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(h, R.id.help_content).startsWith("1.每天首次登录得5金币;");
			}
		}));
		h.findViewById(R.id.help_sxx).performClick();
		assertEquals(ReleasePic.class.getName(), started(h));
		h.findViewById(R.id.help_fbk).performClick();
		assertEquals(Release_Encyclopedia.class.getName(), started(h));
	}
}
