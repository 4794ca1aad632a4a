// Part of the stand-in server: exchange/ calls (gold-coin gifts, exchanges and rules).
package com.zt.mall.server;

import static com.zt.mall.server.MallServer.*;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ExchangeApi {

	static Object route(String path, Req r) throws Exception {
		if ("/exchange/resList.do".equals(path)) {
			// sortType 1 latest first, 2 gold down, 3 gold up
			user(r);
			List<JSONObject> list = rows("gifts");
			if ("1".equals(r.p("sortType"))) {
				sort(list, "dateTime", false, true);
			} else if ("2".equals(r.p("sortType")) || "3".equals(r.p("sortType"))) {
				sort(list, "resGold", true, "2".equals(r.p("sortType")));
			}
			return page(r, list, "exchangeList");
		} else if ("/exchange/resInfo.do".equals(path)) {
			JSONObject g = need(find("gifts", "id", r.p("id")), "礼品不存在");
			return copy(g).put("url", HOST + "/res.html?id=" + s(g, "id"));
		} else if ("/exchange/exchangeInfo.do".equals(path)) {
			List<JSONObject> list = filter(rows("exchanges"), "userId", s(needUser(r), "userId"));
			JSONArray a = new JSONArray();
			for (JSONObject e : match(list, "id", r.p("exchangeId"))) {
				a.put(view(e));
			}
			return a;
		} else if ("/exchange/exchangeUpdate.do".equals(path)) {
			return update(r);
		} else if ("/exchange/ruleInfo.do".equals(path)) {
			return new JSONArray(filter(rows("rules"), "ruleCode", r.p("ruleCode")));
		}
		return null;
	}

	/** A new exchange (no exchangeId) pays the gift's gold; with an exchangeId a record waiting ("10") gets a new recipient. */
	static Object update(Req r) throws Exception {
		JSONObject u = needUser(r), e;
		if (r.p("exchangeId").length() == 0) {
			JSONObject g = need(find("gifts", "id", r.p("resId")), "礼品不存在");
			if (u.optInt("goldSum") < g.optInt("resGold")) {
				throw new Fail("金币不足,无法兑换");
			}
			u.put("goldSum", u.optInt("goldSum") - g.optInt("resGold"));
			e = new JSONObject().put("id", nextId("exchanges", "id")).put("userId", u.get("userId")).put("resId", g.get("id"))
					.put("exchangeDateTime", now()).put("resStatus", "10").put("logistics", "");
			addFirst("exchanges", e);
		} else {
			e = find("exchanges", "id", r.p("exchangeId"));
			if (e == null || !s(e, "userId").equals(s(u, "userId"))) {
				throw new Fail("兑换记录不存在");
			}
			if (!"10".equals(s(e, "resStatus"))) {
				throw new Fail("已兑换，无法修改信息");
			}
		}
		String[] keys = { "giveUserTypeId", "giveUserName", "giveUserMobile", "giveUserAdress", "note" };
		for (String k : keys) {
			e.put(k, r.p(k));
		}
		return new JSONObject().put("exchangeId", e.get("id"));
	}

	/** A record with its gift's title and pictures and the recipient's relation name. */
	static JSONObject view(JSONObject e) throws Exception {
		JSONObject g = find("gifts", "id", s(e, "resId")), type = find("baseData", "id", s(e, "giveUserTypeId"));
		JSONArray imgs = new JSONArray();
		JSONArray res = g == null ? new JSONArray() : g.getJSONArray("listResImgApi");
		for (int i = 0; i < res.length(); i++) {
			imgs.put(new JSONObject().put("imgUrl", res.getJSONObject(i).getString("resImgUrl")));
		}
		// giveUserTypeId goes out as text, since MyExChangeInfor reads it with json2List and sends it back
		return copy(e).put("giveUserTypeId", s(e, "giveUserTypeId")).put("resTitle", g == null ? "" : s(g, "title")).put("resImg", imgs)
				.put("giveUserTypeName", type == null ? "" : s(type, "name"));
	}
}
