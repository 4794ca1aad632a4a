package com.zt.mall.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * GjsonUtil's parse rules as the screens read server answers (org.json of android-all is real code).
 */
public class GjsonUtilTest {

	/**
	 * One answer with a nested object, an image array inside a row, and a JSON null.
	 */
	private static final String RESPONSE = "{\"result\":\"success\",\"data\":{\"allNumber\":2,"
			+ "\"goodsList\":[{\"id\":\"7\",\"title\":\"按摩椅\",\"viewNumber\":12,"
			+ "\"filialImg\":[{\"imgUrl\":\"/img/a.png\"}],\"resImg\":null}]}}";

	@Test
	public void nestedJsonIsKeptAsTextAndReparses() throws Exception {
		Map<String, Object> map = GjsonUtil.toMap(RESPONSE);
		assertEquals("success", map.get("result").toString());
		// toMap keeps nested values as JSON text, so each level is parsed again.
		Map<String, Object> data = GjsonUtil.toMap(map.get("data").toString());
		List<Map<String, Object>> goods = GjsonUtil.getInfoList(data.get("goodsList").toString());
		assertEquals(1, goods.size());
		// an image array inside a row is read again by the adapters' json2List
		List<Map<String, Object>> imgs = GjsonUtil.json2List(goods.get(0).get("filialImg").toString());
		assertEquals("/img/a.png", imgs.get(0).get("imgUrl").toString());
		// JSON null reads as the text "null" (Goods_STAdapter)
		assertEquals("null", goods.get(0).get("resImg").toString());
		assertEquals("success", GjsonUtil.json2Map(RESPONSE).get("result").toString());
	}

	@Test
	public void numbersReadAsTheAdaptersShowThem() throws Exception {
		Map<String, Object> data = GjsonUtil.toMap(GjsonUtil.toMap(RESPONSE).get("data").toString());
		// toMap and getInfoList keep integers: "商品(2)", "12次浏览"
		assertEquals("2", data.get("allNumber").toString());
		Map<String, Object> row = GjsonUtil.getInfoList(data.get("goodsList").toString()).get(0);
		assertEquals("12", row.get("viewNumber").toString());
		// json2List rows give numbers as Double, so MyFootPrintAdapter's cut of two characters
		// turns "12.0" into "12"; ids sent as strings stay as they are
		Map<String, Object> fp = GjsonUtil.json2List(data.get("goodsList").toString()).get(0);
		String viewNumber = fp.get("viewNumber").toString();
		assertEquals("12", viewNumber.substring(0, viewNumber.length() - 2));
		assertEquals("7", fp.get("id").toString());
		// json2Map, like json2List, gives numbers as Double: 5 reads as "5.0".
		assertEquals("5.0", GjsonUtil.json2Map("{\"goldSum\":5}").get("goldSum").toString());
	}

	@Test
	public void emptyArrayGivesEmptyListAndEmptyTextFails() {
		// Both readers give an empty list for an empty array, not null.
		assertTrue(GjsonUtil.getInfoList("[]").isEmpty());
		assertTrue(GjsonUtil.json2List("[]").isEmpty());
		// the screens turn "" into "[]" before calling getInfoList, since "" is no array
		try {
			GjsonUtil.getInfoList("");
			fail();
		} catch (RuntimeException e) {
		}
	}
}
