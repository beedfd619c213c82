// Part of the stand-in for the lending platform's HTTP server (see Server.java).
package com.gallador.ztp2p.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/** One request: its form, decrypted on demand, and the user its token names. */
public class Request {
	final Server server;
	final Map<String, String> form;
	/** The logged-in user, or null. */
	User user;
	/** The msg of a success answer. */
	public String msg = "操作成功";

	Request(Server server, Map<String, String> form) {
		this.server = server;
		this.form = form;
	}

	public Db db() {
		return server.db;
	}

	/** The decrypted value; absent, empty and undecryptable are all null. */
	public String get(String name) {
		String value = form.get(name);
		return value == null || value.isEmpty() ? null : Crypto.decrypt(value);
	}

	/** The decrypted value, or a failure naming the missing field. */
	public String need(String name) throws Server.Fail {
		String value = get(name);
		if (value == null || value.isEmpty()) {
			throw new Server.Fail(1000, "缺少参数" + name);
		}
		return value;
	}

	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** The logged-in user; on a public endpoint without one, a failure that is not 10001. */
	public User user() throws Server.Fail {
		if (user == null) {
			throw new Server.Fail(1000, "请先登录");
		}
		return user;
	}

	/** A list page: {page: {curpage, tpage, cnt}, info}; all rows when the client does not paginate. */
	public JSONObject page(List<JSONObject> rows) throws Exception {
		int size = "1".equals(get("paginate")) ? getInt("pagesize", 0) : 0;
		int curpage = size > 0 ? Math.max(1, getInt("curpage", 1)) : 1;
		int tpage = size > 0 ? Math.max(1, (rows.size() + size - 1) / size) : 1;
		JSONArray info = new JSONArray();
		for (int i = size > 0 ? (curpage - 1) * size : 0; i < rows.size() && (size <= 0 || i < curpage * size); i++) {
			info.put(rows.get(i));
		}
		return new JSONObject().put("page", new JSONObject().put("curpage", curpage).put("tpage", tpage).put("cnt", rows.size()))
				.put("info", info);
	}

	/** The client's clock (Unix seconds) from the plain head field timestamp. */
	public long time() {
		try {
			return Long.parseLong(form.get("timestamp"));
		} catch (Exception e) {
			return System.currentTimeMillis() / 1000;
		}
	}

	void checkSignature() throws Server.Fail {
		if (!Crypto.verify(form.get("rsaKey"), Crypto.md5(form.get("timestamp") + form.get("nonce")), form.get("signature"))) {
			throw new Server.Fail(1000, "签名错误");
		}
	}
}
