/*
 * Converts JSON text into a map, or a list of maps, one level deep using org.json. Each public
 * method parses the text and hands it to the private toList/toMap pair; the only difference
 * between the variants is whether numbers become Double.
 */
package com.zt.mall.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析
 * 嵌套的对象和数组保留为JSONObject/JSONArray, toString()即为json文本; null为JSONObject.NULL("null")
 */
public class GjsonUtil {

	/**
	 * json对象转map, 数字保持原样(整数仍为整数)
	 */
	public static Map<String, Object> toMap(String json) throws JSONException {
		// The only entry point that lets JSONException through; the other three wrap it in
		// IllegalArgumentException.
		return toMap(new JSONObject(json), false);
	}

	/**
	 * json数组转list, 数字保持原样; 不是数组时抛出异常
	 */
	public static List<Map<String, Object>> getInfoList(String jsonArray) {
		try {
			return toList(new JSONArray(jsonArray), false);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * json对象转map, 数字一律为Double(如12为12.0)
	 */
	public static Map<String, Object> json2Map(String json) {
		try {
			return toMap(new JSONObject(json), true);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * json数组转list, 数字一律为Double(如12为12.0)
	 */
	public static List<Map<String, Object>> json2List(String jsonArray) {
		try {
			return toList(new JSONArray(jsonArray), true);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static List<Map<String, Object>> toList(JSONArray ja, boolean toDouble) throws JSONException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Every element must be an object; a number or string element makes getJSONObject throw,
		// which the callers rethrow as IllegalArgumentException.
		for (int i = 0; i < ja.length(); i++) {
			list.add(toMap(ja.getJSONObject(i), toDouble));
		}
		return list;
	}

	private static Map<String, Object> toMap(JSONObject jo, boolean toDouble) {
		// HashMap keeps no key order from the source text.
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = jo.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// opt leaves nested objects and arrays unconverted, and returns JSON null as
			// JSONObject.NULL, never Java null, for a key that is present.
			Object value = jo.opt(key);
			if (toDouble && value instanceof Number) {
				value = Double.valueOf(((Number) value).doubleValue());
			}
			map.put(key, value);
		}
		return map;
	}
}
