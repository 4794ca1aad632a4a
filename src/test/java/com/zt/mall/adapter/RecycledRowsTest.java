/*
 * Checks six list adapters for row reuse. Each adapter gets one item whose picture field is empty,
 * and its row is built once. A magenta drawable is then put in the picture view, as if left from
 * an earlier item, and the same row is bound again as convertView. The assertion only requires the
 * drawable to change, so either clearing or replacing it passes.
 */
package com.zt.mall.adapter;

import static org.junit.Assert.assertNotSame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.calvonix.xiaobao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.mall.main.MyApplication;

/**
 * Lists reuse their rows: a row bound to an item without a picture must not keep the picture it showed before.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycledRowsTest {

	private Activity activity;
	/**
	 * Parent passed to getView, as a real list would pass it.
	 */
	private ListView parent;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		parent = new ListView(activity);
		// Initialised before the test calls ImageLoader.getInstance and hands the instance to
		// adapters.
		MyApplication.initImageLoader();
	}

	/**
	 * Builds a one-element list from alternating keys and values; for example
	 * item("a","1","b","2") gives [{a=1, b=2}]. An odd number of arguments throws on the missing
	 * value.
	 */
	private static List<Map<String, Object>> item(String... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(map);
		return list;
	}

	/** Binds row 0 into a reused row whose picture view still shows an old picture. */
	private void assertOldPictureDropped(BaseAdapter adapter, int pictureId) {
		// A null convertView makes the adapter inflate a fresh row.
		View row = adapter.getView(0, null, parent);
		ImageView picture = (ImageView) row.findViewById(pictureId);
		Drawable old = new ColorDrawable(Color.MAGENTA);
		picture.setImageDrawable(old);
		// Passing row back as convertView is what makes the adapter reuse it.
		adapter.getView(0, row, parent);
		// The adapter's simple name is the failure message, so a failure names the adapter.
		assertNotSame(adapter.getClass().getSimpleName(), old, picture.getDrawable());
	}

	@Test
	public void aRowWithoutPictureDropsTheReusedRowsPicture() {
		ImageLoader loader = ImageLoader.getInstance();
		// One timestamp string, in the form with a trailing .0 fraction, shared by every item.
		String time = "2015-06-01 09:00:00.0";
		assertOldPictureDropped(new BaskPicListAdapter(activity, item("author", "王小明", "authorId", "2", "collectNumber",
				"1", "dateTime", time, "filialImg", "[]", "iconUrl", "", "title", "泡脚", "viewNumber", "3"),
				"home_baskpic", loader), R.id.baskpic_listview_item_tx);
		assertOldPictureDropped(new Goods_xgAdapter(activity, item("imgUrl", "", "salePrice", "99", "title", "拐杖")),
				R.id.goods_picname);
		assertOldPictureDropped(new MyPublish_XBKAdapter(activity, item("collectNumber", "1", "dateTime", time, "title",
				"养生", "titleImg", "", "viewNumber", "3"), "2"), R.id.mypublish_xbk_listview_item_pic);
		assertOldPictureDropped(new MyRecommendAdapter(activity, item("createTime", time, "manageInfo", "",
				"recommendDataStatus", "1", "recommendImgName", "助听器", "recommendImgUrl", "", "recommendInfo", "上架助听器")),
				R.id.myerror_correction_listview_item_pic);
		assertOldPictureDropped(new HomePageGAdapter(activity, item("imgUrl", "", "salePrice", "99", "title", "拐杖",
				"viewNumber", "3"), loader, new DisplayImageOptions.Builder().build()), R.id.goods_picname);
		assertOldPictureDropped(new MyAttentionAdapter(activity, item("attentionDateTime", time, "fansNumber", "1",
				"icoUrl", "", "nickName", "张医生"), loader), R.id.myattention_listview_item_pic);
	}
}
