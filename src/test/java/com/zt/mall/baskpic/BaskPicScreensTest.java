/*
 * Drives BaskMore, BaskPicInfor and ReleasePic against MallServer, reloaded and signed out before
 * each test. Rows are read by asking the list's adapter for a row view. Position 0 is XListView's
 * header and the footer adds one more, so the counts are posts + 2. Each wait polls through
 * TestHarness.waitFor and then asserts, so a timeout reports the last value seen.
 */
package com.zt.mall.baskpic;

import static com.zt.mall.TestHarness.started;
import static com.zt.mall.TestHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import com.zt.mall.server.MallServer;
import com.zt.mall.usercenter.DengLu;

/**
 * Photo posts: BaskMore by goods and by author, BaskPicInfor, and ReleasePic's refusal, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BaskPicScreensTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHarness.startServer();
		app = RuntimeEnvironment.getApplication();
		// Sets state to 0, so screens take their signed-out paths, such as opening DengLu.
		TestHarness.logout(app);
	}

	/** The title of data row n (1-based: row 0 is XListView's header). */
	private static String title(Activity a, int n) {
		ListView list = (ListView) a.findViewById(R.id.baskpic_listview);
		// Row n exists when the count exceeds n + 1. With 4 posts the count is 6, so n = 4 is read
		// and n = 5 gives "".
		if (list.getAdapter() == null || list.getAdapter().getCount() <= n + 1) {
			return "";
		}
		// Position n of the wrapping adapter is post n - 1, because the header sits at 0.
		return text(list.getAdapter().getView(n, null, list), R.id.baskpic_listview_item_content);
	}

	private static void waitTitle(final Activity a, final int n, final String t) throws Exception {
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return t.equals(title(a, n));
			}
		});
		assertEquals(t, title(a, n));
	}

	@Test
	public void baskMoreListsByGoodsAndByAuthor() throws Exception {
		// from a goods detail: queryType 2, the posts of goods 1 (1, 2, 5, 9), newest first
		BaskMore goods = Robolectric.buildActivity(BaskMore.class, new Intent(app, BaskMore.class)
				.putExtra("bz", "goodsinfor").putExtra("goodsId", "1")).setup().get();
		waitTitle(goods, 1, "给爸爸买的鱼油,他很喜欢");
		ListView list = (ListView) goods.findViewById(R.id.baskpic_listview);
		// 4 posts plus the header and the footer.
		assertEquals(4 + 2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, goods.findViewById(R.id.baskpic_back).getVisibility());
		assertEquals(View.GONE, goods.findViewById(R.id.baskpic_rl_ts).getVisibility());
		// 已看: the most viewed first
		goods.findViewById(R.id.baskpic_seenum).performClick();
		waitTitle(goods, 1, "全家一起吃鱼油");
		// Position 1 is the top post after the sort, so its filialId is 9.
		list.performItemClick(null, 1, 1);
		assertEquals("9", started(goods, BaskPicInfor.class).getStringExtra("filialId"));
		// The avatar in row 1 opens BaskMore by author; that Intent is reused below to open the
		// author's list.
		list.getAdapter().getView(1, null, list).findViewById(R.id.baskpic_listview_item_tx).performClick();
		Intent author = started(goods, BaskMore.class);
		assertEquals("1", author.getStringExtra("authorId"));

		// a sort empties the shown list at once; a refusal or an unreadable reply closes the dialog with a message
		TestHarness.brokenServer(200, "{\"result\":\"fail\",\"message\":\"服务器忙\"}");
		goods.findViewById(R.id.baskpic_fbtime).performClick();
		// Checked right after the click, before any reply, so the ListView was already told of the
		// emptied adapter.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		assertTrue(TestHarness.loadingClosed());
		assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());
		// A body that is not JSON gives the generic failure toast instead.
		TestHarness.brokenServer(200, "<html>");
		goods.findViewById(R.id.baskpic_seenum).performClick();
		assertTrue(TestHarness.loadingClosed());
		assertEquals("获取数据失败,请稍后重试", ShadowToast.getTextOfLatestToast());
		// Points the proxy back at MallServer, keeping its data.
		TestHarness.serverBack();


		// from an avatar: queryType 5, the posts of author 1 (3, 9)
		BaskMore mine = Robolectric.buildActivity(BaskMore.class, author).setup().get();
		waitTitle(mine, 2, "全家一起吃鱼油");
		assertEquals("按摩器很实用", title(mine, 1));
		// 2 posts plus the header and the footer.
		assertEquals(2 + 2, ((ListView) mine.findViewById(R.id.baskpic_listview)).getAdapter().getCount());
		mine.findViewById(R.id.baskpic_submit).performClick();
		// Signed out, so submit opens DengLu with bz "0002".
		assertEquals("0002", started(mine, DengLu.class).getStringExtra("bz"));
		mine.findViewById(R.id.baskpic_back).performClick();
		assertTrue(mine.isFinishing());
	}

	@Test
	public void postDetailShowsThePostAndItsPictures() throws Exception {
		final BaskPicInfor infor = Robolectric.buildActivity(BaskPicInfor.class,
				new Intent(app, BaskPicInfor.class).putExtra("filialId", "4")).setup().get();
		final ListView list = (ListView) infor.findViewById(R.id.baskpicinfor_mylistview);
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 1;
			}
		});
		// the header, then the four pictures one to a row
		assertEquals(1 + 4, list.getAdapter().getCount());
		View head = list.getAdapter().getView(0, null, list);
		assertEquals("爷爷终于会用智能手机了", text(head, R.id.baskpicinfor_biaoti));
		assertEquals("2015-06-10 15:00:00", text(head, R.id.baskpicinfor_time));
		assertEquals("浏览：121次", text(head, R.id.baskpicinfor_seenum));
		assertTrue(text(head, R.id.baskpicinfor_content).length() > 0);
		assertTrue(text(head, R.id.baskpicinfor_username).length() > 0);
		assertTrue(list.getAdapter().getView(2, null, list).findViewById(R.id.baskpicinfor_listview_item_pic) != null);

		infor.findViewById(R.id.baskpicinfor_IwantS).performClick();
		assertEquals("0002", started(infor, DengLu.class).getStringExtra("bz"));
		infor.findViewById(R.id.baskpicinfor_back).performClick();
		assertTrue(infor.isFinishing());

		// login writes state 1, so a newly built BaskPicInfor takes the signed-in path and opens
		// ReleasePic.
		TestHarness.login(app);
		BaskPicInfor again = Robolectric.buildActivity(BaskPicInfor.class,
				new Intent(app, BaskPicInfor.class).putExtra("filialId", "4")).setup().get();
		again.findViewById(R.id.baskpicinfor_IwantS).performClick();
		started(again, ReleasePic.class);
	}

	@Test
	public void releasePicRefusesAnEmptyTitle() throws Exception {
		TestHarness.login(app);
		ReleasePic release = Robolectric.buildActivity(ReleasePic.class, new Intent(app, ReleasePic.class)).setup().get();
		((EditText) release.findViewById(R.id.releasepic_content)).setText("陪妈妈散步");
		// The counter is length/500; the five characters typed give "5/500".
		assertEquals("5/500", text(release, R.id.releasepic_content_tv));
		release.findViewById(R.id.releasepic_submit).performClick();
		// Nothing visible to wait on, so the looper is idled for a fixed time.
		TestHarness.idleFor(300);
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		// Still the 12 posts of the reloaded data, so nothing was sent.
		assertEquals(12, MallServer.data().getJSONArray("filial").length());
	}
}
