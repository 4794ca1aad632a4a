/*
 * Tests GoodsInfor by starting it with an id extra. The tests check the texts, web page, post and
 * related grids and footprint it gets from MallServer, the screens its buttons start, and how it
 * handles a changed password or an unknown id. The last test calls ItemDetailServiceImpl directly
 * with a plain Activity and a recording Callback. It checks the item page URL each call starts,
 * and that bad arguments report code 14 without starting anything.
 */
package com.zt.mall.sort;

import static com.zt.mall.TestHarness.started;
import static com.zt.mall.TestHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.alibaba.sdk.android.globaltrade.detail.ItemDetailServiceImpl;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.impl.TaokeHelper;
import com.alibaba.sdk.android.trade.item.ItemHelper;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.calvonix.xiaobao.R;
import com.zt.mall.TestHarness;
import com.zt.mall.baskpic.BaskMore;
import com.zt.mall.baskpic.ReleasePic;
import com.zt.mall.server.MallServer;
import com.zt.mall.usercenter.DengLu;

/**
 * GoodsInfor against the server stand-in, and the item page service behind 立即购买.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsInforTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHarness.startServer();
		app = RuntimeEnvironment.getApplication();
		TestHarness.logout(app);
	}

	/** GoodsInfor as Goodslist opens it, waiting for the goods to show. */
	private GoodsInfor open(String id) throws Exception {
		// The wait's result is not asserted, so a goods that never loads reaches the caller with
		// an empty name.
		final GoodsInfor a = Robolectric.buildActivity(GoodsInfor.class,
				new Intent(app, GoodsInfor.class).putExtra("id", id)).setup().get();
		TestHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.goodsinfor_goodsname).length() > 0;
			}
		});
		return a;
	}

	@Test
	public void showsGoodsPostsAndRelatedAndRecordsFootprint() throws Exception {
		TestHarness.login(app);
		GoodsInfor a = open("1");
		assertEquals("深海鱼油软胶囊", text(a, R.id.goodsinfor_goodsname));
		assertEquals("￥128", text(a, R.id.goodsinfor_goodsprice));
		assertEquals("￥198", text(a, R.id.goodsinfor_ygoodsprice));
		assertEquals("来源:天猫", text(a, R.id.goodsinfor_from));
		assertEquals("浏览:321次", text(a, R.id.goodsinfor_seenum));
		assertEquals("收藏:45次", text(a, R.id.goodsinfor_collectnum));
		// The description page is loaded into the WebView from goods.html, with the goodsId as
		// query parameter.
		assertEquals("http://api.shop.example/goods.html?goodsId=1",
				shadowOf((WebView) a.findViewById(R.id.goodsinfor_webView1)).getLastLoadedUrl());

		// Goods 1 has three posts and four related goods. getView on position 0 builds the first
		// row, so its text can be read without layout.
		GridView posts = (GridView) a.findViewById(R.id.goodsinfor_mylistview);
		assertEquals(3, posts.getAdapter().getCount());
		View row = posts.getAdapter().getView(0, null, posts);
		assertEquals("给爸爸买的鱼油,他很喜欢", text(row, R.id.goodsinfor_stlistview_item_content));
		GridView related = (GridView) a.findViewById(R.id.goodsinfor_hlistview);
		assertEquals(4, related.getAdapter().getCount());
		row = related.getAdapter().getView(0, null, related);
		assertEquals("家用电子血压计", text(row, R.id.goods_name));

		// the signed-in visit is the newest footprint
		JSONObject f = MallServer.data().getJSONArray("footprints").getJSONObject(0);
		// Index 0 of footprints must be goods 1 by user 1, so the newest visit is stored first.
		assertEquals("1", f.optString("goodsId"));
		assertEquals("1", f.optString("userId"));
	}

	@Test
	public void buttonsOpenWhatTheyShould() throws Exception {
		GoodsInfor a = open("1");
		// STmore opens BaskMore with bz goodsinfor and the goods id, so that screen can filter
		// posts by goods.
		a.findViewById(R.id.goodsinfor_STmore).performClick();
		Intent i = started(a, BaskMore.class);
		assertEquals("goodsinfor", i.getStringExtra("bz"));
		assertEquals("1", i.getStringExtra("goodsId"));

		// IwantST is gated on sign-in: signed out it starts DengLu with bz 0002, and after
		// TestHarness.login the same button starts ReleasePic.
		a.findViewById(R.id.goodsinfor_IwantST).performClick();
		assertEquals("0002", started(a, DengLu.class).getStringExtra("bz"));
		TestHarness.login(app);
		a.findViewById(R.id.goodsinfor_IwantST).performClick();
		started(a, ReleasePic.class);

		GridView related = (GridView) a.findViewById(R.id.goodsinfor_hlistview);
		// Position 1 in the related grid is goods 2, opened as another GoodsInfor.
		related.performItemClick(null, 1, 1);
		assertEquals("2", started(a, GoodsInfor.class).getStringExtra("id"));

		// nowbuy2 starts an ACTION_VIEW for the item page. The URL ends in a lone & because no
		// extra parameters follow itemId; compare the from=xiaobao case below.
		a.findViewById(R.id.goodsinfor_nowbuy2).performClick();
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://api.shop.example/goods.html?itemId=520000001&", i.getDataString());

		a.findViewById(R.id.goodsinfor_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void changedPasswordLogsOutAndUnknownGoodsIsRefused() throws Exception {
		TestHarness.login(app);
		// Storing a userPwd that differs from the server's makes GoodsInfor's check fail. After
		// 1500 ms it has signed out with state 0 and started DengLu with bz exit.
		app.getSharedPreferences("personal", Context.MODE_PRIVATE).edit().putString("userPwd", "x").commit();
		GoodsInfor a = Robolectric.buildActivity(GoodsInfor.class,
				new Intent(app, GoodsInfor.class).putExtra("id", "1")).setup().get();
		TestHarness.idleFor(1500);
		assertEquals("exit", started(a, DengLu.class).getStringExtra("bz"));
		assertEquals("0", app.getSharedPreferences("personal", Context.MODE_PRIVATE).getString("state", ""));

		// An id with no goods on the server, 99, ends in the toast 商品不存在 instead of a filled
		// screen.
		Robolectric.buildActivity(GoodsInfor.class, new Intent(app, GoodsInfor.class).putExtra("id", "99")).setup();
		TestHarness.idleFor(1500);
		assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
	}

	/** Records what the service reports. */
	static class Callback implements TradeProcessCallback {
		/**
		 * Each report appends one entry, the url on success or the code as text on failure, so the
		 * list keeps order and outcome.
		 */
		List<String> calls = new ArrayList<String>();

		public void onPaySuccess(String url) {
			calls.add(url);
		}

		public void onFailure(int code, String msg) {
			calls.add(code + "");
		}
	}

	@Test
	public void itemDetailServiceOpensPagesAndRefusesBadArguments() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ItemDetailServiceImpl service = new ItemDetailServiceImpl();
		Map<String, String> ext = new HashMap<String, String>();
		ext.put("from", "xiaobao");
		TaokeParams taoke = new TaokeParams();
		taoke.pid = "mm_1";
		// Registering open-8 maps that open id to item 8, so the open-id calls resolve to the
		// itemId 8 page.
		ItemHelper.register("open-8", 8);
		Callback cb = new Callback();

		// With ext from=xiaobao the pair follows itemId after an &. With null ext the URL ends in
		// the & alone.
		service.showItemDetailByItemId(a, cb, null, 7, 0, ext);
		assertEquals("http://api.shop.example/goods.html?itemId=7&from=xiaobao", shadowOf(a).getNextStartedActivity().getDataString());
		service.showItemDetailByOpenItemId(a, cb, null, "open-8", 0, null);
		assertEquals("http://api.shop.example/goods.html?itemId=8&", shadowOf(a).getNextStartedActivity().getDataString());
		// The taoke calls also record the item id in TaokeHelper.lastItemId: 9 when given
		// directly, and 8 when resolved through open-8.
		service.showTaokeItemDetailByItemId(a, cb, null, 9, 0, null, taoke);
		assertEquals(Long.valueOf(9), TaokeHelper.lastItemId);
		assertEquals("http://api.shop.example/goods.html?itemId=9&", shadowOf(a).getNextStartedActivity().getDataString());
		service.showTaokeItemDetailByOpenItemId(a, cb, null, "open-8", 0, null, taoke);
		assertEquals(Long.valueOf(8), TaokeHelper.lastItemId);
		// The fourth page is drained unchecked. Each of the four calls reported to the callback
		// once.
		shadowOf(a).getNextStartedActivity();
		assertEquals(4, cb.calls.size());

		// refusals: empty open id, missing pid, unknown open id (no page)
		cb.calls.clear();
		// Each refusal reports code 14 and starts no page: an empty open id, a TaokeParams without
		// pid, null taoke params, and an open id never registered.
		service.showItemDetailByOpenItemId(a, cb, null, "", 0, null);
		service.showTaokeItemDetailByItemId(a, cb, null, 9, 0, null, new TaokeParams());
		service.showTaokeItemDetailByOpenItemId(a, cb, null, "open-8", 0, null, null);
		service.showItemDetailByOpenItemId(a, cb, null, "open-x", 0, null);
		assertEquals("[14, 14, 14, 14]", cb.calls.toString());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
