// Part of the stand-in for the lending platform's HTTP server (see Server.java).
package com.gallador.ztp2p.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The server's state, in memory: users, sessions, the outbox of codes, and tables of rows by name. */
public class Db {
	public final List<User> users = new ArrayList<User>();
	/** token → user; a token lives until logout. */
	public final Map<String, User> tokens = new HashMap<String, User>();
	/** SMS and e-mail codes sent, {to, code}, newest last (stands in for the phone and mail gateways). */
	public final List<String[]> outbox = new ArrayList<String[]>();
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private int lastId = 1000;

	public int nextId() {
		return ++lastId;
	}

	public List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The row of the table whose key holds the value, or null. */
	public JSONObject find(String table, String key, Object value) {
		for (JSONObject row : table(table)) {
			if (String.valueOf(value).equals(row.optString(key))) {
				return row;
			}
		}
		return null;
	}

	public User user(String loginName) {
		for (User user : users) {
			if (user.named(loginName)) {
				return user;
			}
		}
		return null;
	}

	/** A money movement of the user's, with the balance after it (table "accountlog"). */
	public void log(User user, String type, double amount, long time) throws Exception {
		table("accountlog").add(new JSONObject().put("uid", user.id).put("type", type).put("amount", amount)
				.put("balance", user.available).put("ctime", time));
	}

	public void send(String to, String code) {
		outbox.add(new String[] { to, code });
		System.out.println("[outbox] " + to + ": " + code);
	}

	/** The last code sent to this phone or e-mail address, or null. */
	public String lastCode(String to) {
		for (int i = outbox.size() - 1; i >= 0; i--) {
			if (outbox.get(i)[0].equals(to)) {
				return outbox.get(i)[1];
			}
		}
		return null;
	}
}
