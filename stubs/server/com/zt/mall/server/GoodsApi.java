// Part of the stand-in server: goods/ calls.
package com.zt.mall.server;

import static com.zt.mall.server.MallServer.*;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class GoodsApi {

	static Object route(String path, Req r) throws Exception {
		if ("/goods/queryList.do".equals(path)) {
			return queryList(r);
		} else if ("/goods/queryInfo.do".equals(path)) {
			return queryInfo(r);
		} else if ("/goods/errorList.do".equals(path)) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject e : filter(rows("errors"), "userId", s(needUser(r), "userId"))) {
				JSONObject g = find("goods", "id", s(e, "goodsId"));
				list.add(copy(e).put("goodsTitle", g == null ? "" : s(g, "title")).put("goodsImgUrl", g == null ? "" : s(g, "imgUrl")));
			}
			return page(r, list, "errorList");
		} else if ("/goods/recommendList.do".equals(path)) {
			return page(r, filter(rows("recommends"), "userId", s(needUser(r), "userId")), "recommendList");
		} else if ("/goods/recommendUpdate.do".equals(path)) {
			JSONObject u = needUser(r);
			if (r.p("recommendInfo").length() == 0) {
				throw new Fail("推荐内容不能为空");
			}
			addFirst("recommends", new JSONObject().put("userId", u.get("userId")).put("createTime", now())
					.put("recommendImgName", r.p("recommendImgName")).put("recommendInfo", r.p("recommendInfo")).put("manageInfo", "")
					.put("recommendImgUrl", r.p("recommendImgUrl")).put("recommendDataStatus", "1"));
			return new JSONObject();
		}
		return null;
	}

	/** queryType 2: the user's favourite goods; otherwise goods by relation, theme, category and keyword. */
	static Object queryList(Req r) throws Exception {
		List<JSONObject> list;
		if ("2".equals(r.p("queryType"))) {
			list = favourites(s(needUser(r), "userId"), "goods", "goods");
		} else {
			user(r);
			String code = r.p("relativeType");
			JSONObject rel = find("relatives", "relativeId", r.p("userRelativeId"));
			if (code.length() == 0 && rel != null) {
				code = UserApi.relativeView(rel).getString("relativeTypeCode");
			}
			list = holding(rows("goods"), "relativeTypes", code);
			list = holding(list, "themeCodes", r.p("themeCode"));
			list = match(list, "goodsType", r.p("goodsType"));
			list = search(list, r.p("keyWord"));
		}
		String sortType = r.p("sortType");
		if ("1".equals(sortType)) {
			sort(list, "dateTime", false, true);
		} else if ("2".equals(sortType) || "3".equals(sortType)) {
			sort(list, "salePrice", true, "3".equals(sortType));
		} else if ("4".equals(sortType)) {
			sort(list, "viewNumber", true, true);
		}
		return page(r, list, "goodsList");
	}

	/** One goods item with up to 3 of its photo posts and related goods; a signed-in visit is a footprint. */
	static Object queryInfo(Req r) throws Exception {
		JSONObject u = user(r);
		JSONObject g = need(find("goods", "id", r.p("goodsId")), "商品不存在");
		g.put("viewNumber", g.optInt("viewNumber") + 1);
		if (u != null) {
			for (JSONObject f : filter(filter(rows("footprints"), "userId", s(u, "userId")), "goodsId", s(g, "id"))) {
				remove("footprints", f);
			}
			addFirst("footprints", new JSONObject().put("userId", u.get("userId")).put("goodsId", g.get("id"))
					.put("viewDateTime", now()));
		}
		JSONArray posts = new JSONArray();
		for (JSONObject p : filter(rows("filial"), "goodsId", s(g, "id"))) {
			if (posts.length() < 3) {
				posts.put(PostApi.withAuthor(p));
			}
		}
		// related: the same category first, then the rest
		List<JSONObject> others = filter(rows("goods"), "goodsType", s(g, "goodsType"));
		others.addAll(rows("goods"));
		List<JSONObject> related = new ArrayList<JSONObject>();
		for (JSONObject o : others) {
			if (o != g && related.size() < 4 && !related.contains(o)) {
				related.add(o);
			}
		}
		return copy(g).put("sourceName", s(g, "source")).put("goodsUrl", HOST + "/goods.html?goodsId=" + s(g, "id"))
				.put("filialList", posts).put("goodsList", new JSONArray(related));
	}
}
