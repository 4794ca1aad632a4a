// Part of the stand-in server: user/, userRelative/ and personalCenter/ calls.
package com.zt.mall.server;

import static com.zt.mall.server.MallServer.*;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class UserApi {

	static Object route(String path, Req r) throws Exception {
		if ("/user/query.do".equals(path)) {
			return query(r);
		} else if ("/user/register.do".equals(path)) {
			if (r.p("account").length() == 0 || r.p("userPwd").length() == 0) {
				throw new Fail("账号和密码不能为空");
			}
			if (account(r.p("account"), "1") != null) {
				throw new Fail("该账号已被注册");
			}
			return view(newUser(r.p("account"), r.p("userPwd"), "1"));
		} else if ("/user/appUserUpdate.do".equals(path)) {
			return update(r);
		} else if ("/user/statistical.do".equals(path)) {
			JSONObject u = view(needUser(r));
			// the counts go out as text, since the screens read them with json2Map
			return new JSONObject().put("goldSum", s(u, "goldSum")).put("collectNumber", s(u, "collectNumber"))
					.put("fansNumber", s(u, "fansNumber"));
		} else if ("/userRelative/query.do".equals(path)) {
			JSONArray a = new JSONArray();
			List<JSONObject> list = filter(rows("relatives"), "userId", s(needUser(r), "userId"));
			for (JSONObject rel : match(list, "relativeId", r.p("userRelativeId"))) {
				a.put(relativeView(rel));
			}
			return a;
		} else if ("/userRelative/update.do".equals(path)) {
			return updateRelative(r);
		} else if ("/personalCenter/footprintList.do".equals(path)) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject f : filter(rows("footprints"), "userId", s(needUser(r), "userId"))) {
				JSONObject g = find("goods", "id", s(f, "goodsId"));
				if (g != null) {
					// the view count goes out written as a decimal, e.g. "12.0"
					// the id and price go out as text, since MyFootPrint reads the rows with json2List
					list.add(copy(g).put("id", s(g, "id")).put("salePrice", s(g, "salePrice")).put("viewNumber", g.optInt("viewNumber") + ".0")
							.put("viewDateTime", s(f, "viewDateTime")));
				}
			}
			return page(r, list, "goodsList");
		} else if ("/personalCenter/attentionList.do".equals(path)) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			List<JSONObject> follows = filter(rows("follows"), "userId", s(needUser(r), "userId"));
			for (JSONObject f : match(follows, "attentionType", r.p("attentionType"))) {
				JSONObject u = view(find("users", "userId", s(f, "attentionUserId")));
				list.add(new JSONObject().put("userId", u.get("userId")).put("nickName", s(u, "nickname"))
						.put("icoUrl", s(u, "icoUrl")).put("fansNumber", s(u, "fansNumber"))
						.put("attentionDateTime", s(f, "attentionDateTime")));
			}
			return page(r, list, "attentionList");
		}
		return null;
	}

	/** Sign-in: userType "1" by account and password; other types (sign-in ways) by their uid, made on first use. */
	static Object query(Req r) throws Exception {
		String type = r.p("userType").length() == 0 ? "1" : r.p("userType");
		JSONObject u = account(r.p("account"), type);
		if ("1".equals(type)) {
			if (u == null || !s(u, "userPwd").equals(r.p("userPwd"))) {
				throw new Fail(BAD_LOGIN);
			}
		} else if (u == null) {
			if (r.p("account").length() == 0) {
				throw new Fail("登录失败");
			}
			u = newUser(r.p("account"), "", type);
			u.put("nickname", r.p("nickname"));
			if (r.p("icoUrl").length() > 0) {
				u.put("icoUrl", r.p("icoUrl"));
			}
		}
		return view(u);
	}

	static Object update(Req r) throws Exception {
		JSONObject u;
		if (r.has("newPassword")) {
			u = find("users", "userId", r.p("userId"));
			if (u == null || !s(u, "userPwd").equals(r.p("userPwd"))) {
				throw new Fail("原密码错误");
			}
			u.put("userPwd", r.p("newPassword"));
		} else {
			u = needUser(r);
		}
		String[] keys = { "nickname", "address", "birthday", "email", "mobile" };
		for (String k : keys) {
			if (!r.has(k)) {
				continue;
			}
			String v = r.p(k);
			if (("email".equals(k) || "mobile".equals(k)) && "1".equals(s(u, "userType"))) {
				JSONObject other = account(v, "1");
				if (other != null && other != u) {
					throw new Fail("该账号已被注册");
				}
				u.put("account", v);
			}
			u.put("mobile".equals(k) ? "phone" : k, v);
		}
		if (r.has("sex")) {
			String[] sexes = { "男", "女", "保密" };
			String v = r.p("sex");
			u.put("sex", v.matches("[123]") ? sexes[Integer.parseInt(v) - 1] : v);
		}
		return view(u);
	}

	static Object updateRelative(Req r) throws Exception {
		JSONObject u = needUser(r);
		if (r.p("relativeTypeId").length() == 0 || r.p("relativeName").length() == 0) {
			throw new Fail("请填写称谓和姓名");
		}
		JSONObject rel;
		if (r.p("id").length() > 0) {
			rel = find("relatives", "relativeId", r.p("id"));
			if (rel == null || !s(rel, "userId").equals(s(u, "userId"))) {
				throw new Fail("亲人信息不存在");
			}
		} else {
			rel = new JSONObject().put("relativeId", nextId("relatives", "relativeId")).put("userId", u.get("userId"));
			addFirst("relatives", rel);
		}
		String[] keys = { "relativeTypeId", "relativeName", "relativeBirthday", "relativeMobile", "province", "city",
				"area", "address", "physiclalStatusId", "hobbyId", "avoidFoodId" };
		for (String k : keys) {
			if (r.has(k) || !rel.has(k)) {
				rel.put(k, r.p(k));
			}
		}
		return new JSONObject().put("relativeId", rel.get("relativeId"));
	}

	/** A relative with the names of its relation, body status, hobbies and food avoidances. */
	static JSONObject relativeView(JSONObject rel) throws Exception {
		JSONObject v = copy(rel);
		// ids go out as text, as MyFamily's json2List would turn numbers into "1.0"
		v.put("relativeId", s(rel, "relativeId")).put("relativeTypeId", s(rel, "relativeTypeId"));
		JSONObject type = find("baseData", "id", s(rel, "relativeTypeId"));
		v.put("relativeTypeName", type == null ? "" : s(type, "name"));
		v.put("relativeTypeCode", type == null ? "" : s(type, "dataCode"));
		v.put("physiclals", names(s(rel, "physiclalStatusId")));
		v.put("hobbys", names(s(rel, "hobbyId")));
		v.put("avoids", names(s(rel, "avoidFoodId")));
		return v;
	}

	/** A user with its favourite and fan counts. */
	static JSONObject view(JSONObject u) throws Exception {
		String id = s(u, "userId");
		return copy(u).put("collectNumber", filter(rows("favourites"), "userId", id).size())
				.put("fansNumber", filter(rows("follows"), "attentionUserId", id).size());
	}

	static JSONObject account(String account, String type) {
		List<JSONObject> l = filter(filter(rows("users"), "account", account), "userType", type);
		return l.isEmpty() ? null : l.get(0);
	}

	static JSONObject newUser(String account, String pwd, String type) throws Exception {
		JSONObject u = new JSONObject().put("userId", nextId("users", "userId")).put("account", account)
				.put("userPwd", pwd).put("userType", type).put("nickname", "").put("icoUrl", "/img/head/default.png")
				.put("sex", "保密").put("birthday", "").put("phone", account.matches("1\\d{10}") ? account : "")
				.put("email", account.contains("@") ? account : "").put("address", "").put("goldSum", 0);
		data.getJSONArray("users").put(u);
		return u;
	}
}
