// Part of the stand-in server: filial/ (photo posts) and lore/ (articles) calls.
package com.zt.mall.server;

import static com.zt.mall.server.MallServer.*;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PostApi {

	static Object route(String path, Req r) throws Exception {
		if ("/filial/queryList.do".equals(path)) {
			// queryType 1 all, 2 of a goods item, 3 the user's favourites, 4 the user's own, 5 of an author (userId)
			String q = r.p("queryType"), userId = r.p("userId");
			user(r);
			List<JSONObject> list = "3".equals(q) ? favourites(userId, "filial", "filial") : rows("filial");
			if ("2".equals(q)) {
				list = filter(list, "goodsId", r.p("goodsId"));
			} else if ("4".equals(q) || "5".equals(q)) {
				list = filter(list, "authorId", userId);
			}
			return page(r, views(sorted(list, r.p("sortType"))), "filialList");
		} else if ("/filial/queryInfo.do".equals(path)) {
			JSONObject p = need(find("filial", "id", r.p("filialId")), "晒图不存在");
			p.put("viewNumber", p.optInt("viewNumber") + 1);
			return withAuthor(p);
		} else if ("/filial/update.do".equals(path)) {
			JSONObject u = needUser(r);
			if (r.p("title").length() == 0 || r.p("content").length() == 0) {
				throw new Fail("标题和内容不能为空");
			}
			int id = nextId("filial", "id");
			JSONArray imgs = new JSONArray();
			for (int i = 0; i < r.files.size(); i++) {
				imgs.put(new JSONObject().put("imgUrl", "/upload/filial/" + id + "_" + (i + 1) + ".png"));
			}
			addFirst("filial", new JSONObject().put("id", id).put("authorId", u.get("userId")).put("goodsId", r.p("goodsId"))
					.put("dateTime", now()).put("title", r.p("title")).put("content", r.p("content"))
					.put("viewNumber", 0).put("collectNumber", 0).put("filialImg", imgs));
			return new JSONObject().put("filialId", id);
		} else if ("/lore/queryList.do".equals(path)) {
			// queryType 1 list, 2 the user's favourites, 3 the user's own
			String q = r.p("queryType"), userId = r.p("userId");
			user(r);
			List<JSONObject> list = "2".equals(q) ? favourites(userId, "lore", "lore") : rows("lore");
			if ("3".equals(q)) {
				list = filter(list, "authorId", userId);
			}
			list = search(match(list, "loreTypeId", r.p("loreTypeId")), r.p("keyWord"));
			return page(r, views(sorted(list, r.p("sortType"))), "loreList");
		} else if ("/lore/queryInfo.do".equals(path)) {
			JSONObject a = need(find("lore", "id", r.p("loreId")), "百科不存在");
			a.put("viewNumber", a.optInt("viewNumber") + 1);
			return withAuthor(a);
		} else if ("/lore/update.do".equals(path)) {
			// a form POST, or multipart with a title picture (timgzt or 0zt) and a content picture (cimgzt or 1zt)
			JSONObject u = needUser(r);
			if (r.p("title").length() == 0 || r.p("note").length() == 0) {
				throw new Fail("标题和内容不能为空");
			}
			int id = nextId("lore", "id");
			JSONObject a = new JSONObject().put("id", id).put("loreTypeId", r.p("loreTypeId")).put("authorId", u.get("userId"))
					.put("dateTime", now()).put("title", r.p("title")).put("content", r.p("note")).put("viewNumber", 0)
					.put("collectNumber", 0).put("titleImg", "").put("contentImg", "");
			for (String[] f : r.files) {
				boolean title = f[0].startsWith("t") || "0zt".equals(f[0]);
				a.put(title ? "titleImg" : "contentImg", "/upload/lore/" + id + (title ? "_t.png" : "_c.png"));
			}
			addFirst("lore", a);
			return new JSONObject().put("loreId", id);
		}
		return null;
	}

	/** sortType 1 latest first, 2 most viewed, 3 most collected; otherwise as kept (latest first). */
	static List<JSONObject> sorted(List<JSONObject> list, String sortType) {
		list = new ArrayList<JSONObject>(list);
		if ("1".equals(sortType)) {
			sort(list, "dateTime", false, true);
		} else if ("2".equals(sortType)) {
			sort(list, "viewNumber", true, true);
		} else if ("3".equals(sortType)) {
			sort(list, "collectNumber", true, true);
		}
		return list;
	}

	static List<JSONObject> views(List<JSONObject> list) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : list) {
			l.add(withAuthor(o));
		}
		return l;
	}

	/** A post or article with its author's nickname and avatar. */
	static JSONObject withAuthor(JSONObject p) throws Exception {
		JSONObject a = find("users", "userId", s(p, "authorId"));
		return copy(p).put("author", a == null ? "" : s(a, "nickname")).put("iconUrl", a == null ? "" : s(a, "icoUrl"));
	}
}
