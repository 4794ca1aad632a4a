// A stand-in for the app's outside server http://api.shop.example, run in-process for the tests and the start class.
package com.zt.mall.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class MallServer {

	static final String HOST = "http://api.shop.example";
	static final int PAGE_SIZE = 10;
	static final String BAD_LOGIN = "用户名密码错误";

	static JSONObject data;
	private static HttpServer server;

	/** Starts the server once and returns its port; reset() loads the data. */
	public static synchronized int start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					answer(ex);
				}
			});
			server.start();
		}
		return port();
	}

	/** Reloads stubs/server/data.json (relative to the working directory). */
	public static synchronized void reset() {
		try {
			data = new JSONObject(new String(readAll(new FileInputStream(new File("stubs/server/data.json"))), "UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static int port() {
		return server == null ? -1 : server.getAddress().getPort();
	}

	/** The data in memory, for a test that changes it (e.g. app.version). */
	public static JSONObject data() {
		return data;
	}

	/** A user as user/query.do answers it. */
	public static synchronized JSONObject userInfo(String account) throws Exception {
		return UserApi.view(find("users", "account", account));
	}

	static void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int code = 200;
		String type = "application/json;charset=UTF-8";
		byte[] out;
		synchronized (MallServer.class) {
			Req r = new Req(ex);
			String json = null;
			if (path.endsWith(".do")) {
				try {
					json = json(path, r);
				} catch (Exception e) {
					e.printStackTrace();
					json = "{\"result\":\"fail\",\"message\":\"服务器错误\"}";
				}
			}
			if (json != null) {
				out = json.getBytes("UTF-8");
			} else if (path.endsWith(".html")) {
				type = "text/html;charset=UTF-8";
				out = page(path, r).getBytes("UTF-8");
			} else if (path.endsWith(".apk")) {
				type = "application/vnd.android.package-archive";
				out = new byte[4096];
			} else if (path.matches("(?i).*\\.(png|jpe?g|gif)") || path.startsWith("/upload/") || path.startsWith("/img")) {
				type = "image/png";
				out = png(0x808080 | (path.hashCode() & 0x7f7f7f));
			} else {
				System.err.println("MallServer: nothing at " + path);
				code = 404;
				out = "not found".getBytes("UTF-8");
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	static String json(String path, Req r) throws Exception {
		try {
			Object d = route(path, r);
			return d == null ? null : new JSONObject().put("result", "success").put("data", d).toString();
		} catch (Fail f) {
			return new JSONObject().put("result", "fail").put("message", f.getMessage()).toString();
		}
	}

	/** The data of a call, or null for a path no one serves; a refusal throws Fail. */
	static Object route(String path, Req r) throws Exception {
		if (path.startsWith("/user/") || path.startsWith("/userRelative/") || path.startsWith("/personalCenter/")) {
			return UserApi.route(path, r);
		} else if (path.startsWith("/goods/")) {
			return GoodsApi.route(path, r);
		} else if (path.startsWith("/filial/") || path.startsWith("/lore/")) {
			return PostApi.route(path, r);
		} else if (path.startsWith("/exchange/")) {
			return ExchangeApi.route(path, r);
		} else if ("/advertise/query.do".equals(path)) {
			JSONArray a = new JSONArray();
			for (JSONObject ad : filter(rows("adverts"), "advertiseId", r.p("advertiseId"))) {
				a.put(copy(ad).put("sort", a.length() + 1));
			}
			return new JSONObject().put("carousel", a);
		} else if ("/baseData/query.do".equals(path)) {
			JSONArray a = new JSONArray();
			for (JSONObject top : filter(rows("baseData"), "parentDataCode", r.p("dataCode"))) {
				a.put(baseView(top));
				if (s(top, "dataCode").length() > 0) {
					for (JSONObject c : filter(rows("baseData"), "parentDataCode", s(top, "dataCode"))) {
						a.put(baseView(c));
					}
				}
			}
			return new JSONObject().put("baseData", a);
		} else if ("/version/app.do".equals(path)) {
			return data.getJSONObject("app");
		} else if ("/news/queryList.do".equals(path)) {
			return page(r, rows("news"), "newsList");
		} else if ("/news/queryInfo.do".equals(path)) {
			return need(find("news", "id", r.p("id")), "消息不存在");
		}
		return null;
	}

	static JSONObject baseView(JSONObject b) throws Exception {
		JSONObject v = copy(b);
		// ids go out as strings, as the screens store them (json2List would print 45 as "45.0")
		v.put("id", s(b, "id"));
		JSONObject parent = find("baseData", "dataCode", s(b, "parentDataCode"));
		v.put("parentName", parent == null ? "" : s(parent, "name"));
		v.put("dataCode", s(b, "dataCode"));
		v.put("iconUrl", b.optString("iconUrl", "/img/base/" + s(b, "id") + ".png"));
		v.put("sort", String.format("%02d", rows("baseData").indexOf(b)));
		return v;
	}

	/** Names of base rows for ids joined by commas, joined the same way. */
	static String names(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			JSONObject b = find("baseData", "id", id.trim());
			if (b != null) {
				sb.append(sb.length() > 0 ? "," : "").append(s(b, "name"));
			}
		}
		return sb.toString();
	}

	static String page(String path, Req r) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		String title = "孝宝", text = "";
		JSONObject row = null;
		if ("connect.html".equals(name)) {
			title = "联系我们";
			text = "客服电话:400-000-0000<br>邮箱:service@shop.example";
		} else if ("getpassword.html".equals(name)) {
			title = "找回密码";
			text = "请用注册的手机号拨打客服电话400-000-0000找回密码。";
		} else if ("goods.html".equals(name)) {
			row = find("goods", "id", r.p("goodsId"));
		} else if ("news.html".equals(name)) {
			row = find("news", "id", r.p("newsId"));
		} else if ("lore.html".equals(name)) {
			row = find("lore", "id", r.p("loreId"));
		} else if ("filial.html".equals(name)) {
			row = find("filial", "id", r.p("filialId"));
		} else if ("res.html".equals(name)) {
			row = find("gifts", "id", r.p("id"));
		}
		if (row != null) {
			title = s(row, "title");
			text = row.has("salePrice") ? "￥" + s(row, "salePrice") + " 来自" + s(row, "source")
					: s(row, row.has("resInfo") ? "resInfo" : "content");
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + text + "</p></body></html>";
	}

	// ---- data helpers ----

	static String s(JSONObject o, String key) {
		Object v = o.opt(key);
		return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
	}

	static List<JSONObject> rows(String table) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = data.optJSONArray(table);
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.optJSONObject(i));
		}
		return list;
	}

	static JSONObject find(String table, String key, String value) {
		List<JSONObject> l = filter(rows(table), key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	static JSONObject need(JSONObject row, String message) {
		if (row == null) {
			throw new Fail(message);
		}
		return row;
	}

	/** Rows whose key equals value. */
	static List<JSONObject> filter(List<JSONObject> rows, String key, String value) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : rows) {
			if (s(o, key).equals(value)) {
				l.add(o);
			}
		}
		return l;
	}

	/** Like filter, but an empty value keeps every row. */
	static List<JSONObject> match(List<JSONObject> rows, String key, String value) {
		return value.length() == 0 ? rows : filter(rows, key, value);
	}

	/** Rows whose array under key holds value; an empty value keeps every row. */
	static List<JSONObject> holding(List<JSONObject> rows, String key, String value) {
		if (value.length() == 0) {
			return rows;
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : rows) {
			if (o.optJSONArray(key) != null && o.optJSONArray(key).toString().contains("\"" + value + "\"")) {
				l.add(o);
			}
		}
		return l;
	}

	/** Rows whose title or content contains the keyword; an empty keyword keeps every row. */
	static List<JSONObject> search(List<JSONObject> rows, String keyWord) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : rows) {
			if (s(o, "title").contains(keyWord) || s(o, "content").contains(keyWord)) {
				l.add(o);
			}
		}
		return l;
	}

	/** The rows of a table that the user marked as favourites of a type, latest first. */
	static List<JSONObject> favourites(String userId, String type, String table) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject f : filter(filter(rows("favourites"), "userId", userId), "type", type)) {
			JSONObject o = find(table, "id", s(f, "itemId"));
			if (o != null) {
				l.add(o);
			}
		}
		return l;
	}

	/** Sorts by a key, as numbers or as text, the larger first when desc. */
	static void sort(List<JSONObject> rows, final String key, final boolean number, final boolean desc) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = number ? Double.compare(a.optDouble(key, 0), b.optDouble(key, 0)) : s(a, key).compareTo(s(b, key));
				return desc ? -c : c;
			}
		});
	}

	/** One page (param page, 1-based) of the rows under name, with allNumber. */
	static JSONObject page(Req r, List<JSONObject> rows, String name) throws Exception {
		int page = 1;
		try {
			page = Integer.parseInt(r.p("page"));
		} catch (NumberFormatException e) {
		}
		JSONArray a = new JSONArray();
		for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < rows.size() && i < page * PAGE_SIZE; i++) {
			a.put(rows.get(i));
		}
		return new JSONObject().put("allNumber", rows.size()).put(name, a);
	}

	static JSONObject copy(JSONObject o) throws Exception {
		return new JSONObject(o.toString());
	}

	static int nextId(String table, String key) {
		int max = 0;
		for (JSONObject o : rows(table)) {
			max = Math.max(max, o.optInt(key));
		}
		return max + 1;
	}

	/** Puts a row first in its table (the tables keep the latest first). */
	static void addFirst(String table, JSONObject row) throws Exception {
		JSONArray a = new JSONArray().put(row);
		for (JSONObject o : rows(table)) {
			a.put(o);
		}
		data.put(table, a);
	}

	static void remove(String table, JSONObject row) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : rows(table)) {
			if (o != row) {
				a.put(o);
			}
		}
		data.put(table, a);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ".0";
	}

	/** The user named by userId; when userPwd is sent too it must match, or the call is refused. */
	static JSONObject user(Req r) {
		if (r.p("userId").length() == 0) {
			return null;
		}
		JSONObject u = find("users", "userId", r.p("userId"));
		if (r.has("userPwd") && (u == null || !s(u, "userPwd").equals(r.p("userPwd")))) {
			throw new Fail(BAD_LOGIN);
		}
		return u;
	}

	static JSONObject needUser(Req r) {
		return need(user(r), BAD_LOGIN);
	}

	/** A refusal: answered as {"result":"fail","message":…}. */
	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	// ---- requests ----

	/** The params of a request (URL query, form body or multipart fields) and its uploaded files. */
	static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		/** {field name, file name} of each uploaded file. */
		final List<String[]> files = new ArrayList<String[]>();

		Req(HttpExchange ex) throws IOException {
			form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data")) {
				multipart(new String(body, "ISO-8859-1"), ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
			} else {
				form(new String(body, "UTF-8"));
			}
		}

		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		boolean has(String key) {
			return params.containsKey(key);
		}

		void form(String s) throws IOException {
			if (s == null || s.length() == 0) {
				return;
			}
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				params.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}

		void multipart(String body, String boundary) throws IOException {
			for (String part : body.split("--" + Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0) {
					continue;
				}
				String head = part.substring(0, h), value = part.substring(h + 4);
				if (value.endsWith("\r\n")) {
					value = value.substring(0, value.length() - 2);
				}
				String name = attr(head, "name"), file = attr(head, "filename");
				if (name == null) {
					continue;
				}
				if (file != null) {
					files.add(new String[] { name, file });
				} else {
					params.put(name, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
				}
			}
		}

		static String attr(String head, String key) {
			Matcher m = Pattern.compile("[; ]" + key + "=\"?([^\";\r\n]*)").matcher(head);
			return m.find() ? m.group(1) : null;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		in.close();
		return bo.toByteArray();
	}

	/** A 32x32 PNG of one colour. */
	static byte[] png(int rgb) throws IOException {
		int w = 32, h = 32;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16 & 0xff);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		byte[] buf = new byte[4096];
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(ihdr);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return bo.toByteArray();
	}

	static void chunk(DataOutputStream out, String type, byte[] b) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("ISO-8859-1"));
		crc.update(b);
		out.writeInt(b.length);
		out.writeBytes(type);
		out.write(b);
		out.writeInt((int) crc.getValue());
	}
}
