// Part of the stand-in for the lending platform's HTTP server (see Server.java).
package com.gallador.ztp2p.server;

import org.json.JSONObject;

/** A user of the platform, as the server stores it. */
public class User {
	public int id;
	public String mobile;
	public String email = "";
	public String username = "";
	/** MD5 hex of the login password. */
	public String passwd;
	public boolean frozen;
	public String realname = "";
	public String idcard = "";
	/** Depository account opened. */
	public boolean opened;
	/** MD5 hex of the trade password, "" when none. */
	public String dealpw = "";
	public double available;
	public double frozenAmount;
	public int points;
	// safety centre (SafetyApi): emergency contact (relation = 1-based place in the relation list) and address
	public String icePerson = "";
	public String iceMobile = "";
	public int iceRelation;
	public String province = "", city = "", county = "";
	public String provinceName = "", cityName = "", countyName = "";
	public String address = "";
	public String postcode = "";
	/** Further per-area data (contact, address…). */
	public final JSONObject more = new JSONObject();

	/** Is this the user's login name (phone, e-mail or user name)? */
	boolean named(String name) {
		return name != null && (name.equals(mobile) || name.equalsIgnoreCase(email) || name.equals(username));
	}
}
