// Part of the stand-in for the lending platform's HTTP server (see Server.java).
package com.gallador.ztp2p.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;

/**
 * The safety centre: security states, user data, e-mail and phone changes, emergency contact, contact address
 * with its dictionaries, the depository account and the trade password.
 */
public class SafetyApi implements Server.Area {
	private static final String[] RELATIONS = { "父母", "配偶", "子女", "兄弟姐妹", "朋友", "同事" };
	// {code, name, {city code, name, {county code, name}...}...}
	private static final Object[][] REGIONS = {
			{ "110000", "北京市", new Object[][] { { "110100", "北京市", new String[][] { { "110101", "东城区" }, { "110105", "朝阳区" }, { "110108", "海淀区" } } } } },
			{ "320000", "江苏省", new Object[][] { { "320100", "南京市", new String[][] { { "320102", "玄武区" }, { "320106", "鼓楼区" } } },
					{ "320500", "苏州市", new String[][] { { "320505", "虎丘区" }, { "320506", "吴中区" } } } } },
			{ "440000", "广东省", new Object[][] { { "440100", "广州市", new String[][] { { "440103", "荔湾区" }, { "440106", "天河区" } } },
					{ "440300", "深圳市", new String[][] { { "440304", "福田区" }, { "440305", "南山区" } } } } } };

	@Override
	public void register(Server server) {
		server.on("getUserSecurityUrl", true, req -> {
			User u = req.user();
			String contact = u.icePerson.isEmpty() ? "" : u.icePerson + " " + u.iceMobile;
			String address = u.address.isEmpty() ? "" : u.provinceName + u.cityName + u.countyName + u.address;
			boolean[] set = { !u.mobile.isEmpty(), u.opened, !u.email.isEmpty(), !contact.isEmpty(), !address.isEmpty(),
					!u.passwd.isEmpty(), !u.dealpw.isEmpty() };
			int count = 0;
			for (boolean b : set) {
				count += b ? 1 : 0;
			}
			int level = count >= 6 ? 1 : count >= 4 ? 2 : 3;
			return new JSONObject().put("mobile", item("mobile", set[0], u.mobile, "手机号"))
					.put("xingye", item("xingye", set[1], u.realname, "存管账户"))
					.put("email", item("email", set[2], u.email, "邮箱"))
					.put("contacts", item("contacts", set[3], contact, "紧急联系人"))
					.put("address", item("address", set[4], address, "联系地址"))
					.put("passwd", item("passwd", set[5], "", "登录密码"))
					.put("paypasswd", item("paypasswd", set[6], "", "交易密码"))
					.put("safe", new JSONObject().put("field", "safe").put("state", String.valueOf(level))
							.put("fdata", new String[] { "", "安全等级:高", "安全等级:中", "安全等级:低" }[level]));
		});
		server.on("getUserDataUrl", true, req -> {
			User u = req.user();
			int cards = 0;
			for (JSONObject card : req.db().table("cards")) {
				cards += card.optInt("uid") == u.id && card.optBoolean("active") ? 1 : 0;
			}
			return new JSONObject().put("realname", u.realname).put("idcard", u.idcard).put("mobile", u.mobile)
					.put("email", u.email).put("bankcnt", cards).put("ice_person", u.icePerson)
					.put("ice_telphone", u.iceMobile).put("ice_relation", u.iceRelation);
		});
		server.on("setEmailUrl", true, req -> {
			User u = req.user();
			if (!u.email.isEmpty()) {
				throw new Server.Fail(1000, "已绑定邮箱");
			}
			u.email = newEmail(req);
			req.msg = "邮箱绑定成功";
			return null;
		});
		server.on("updateEmailUrl", true, req -> {
			User u = req.user();
			if ("0".equals(req.get("type"))) {
				own(u.mobile, req.need("mobile"), "手机号");
				AuthApi.checkCode(req.db(), u.mobile, req.need("mcode"));
			} else if ("1".equals(req.get("type"))) {
				own(u.email, req.need("hisemail"), "邮箱");
				AuthApi.checkCode(req.db(), u.email, req.need("hisecode"));
			} else {
				throw new Server.Fail(1000, "参数type错误");
			}
			u.email = newEmail(req);
			req.msg = "邮箱修改成功";
			return null;
		});
		server.on("updateTelUrl", true, req -> {
			User u = req.user();
			if ("0".equals(req.get("type"))) {
				own(u.mobile, req.need("hismobile"), "手机号");
				AuthApi.checkCode(req.db(), u.mobile, req.need("hismcode"));
			} else if ("1".equals(req.get("type"))) {
				own(u.email, req.need("email"), "邮箱");
				AuthApi.checkCode(req.db(), u.email, req.need("ecode"));
			} else {
				throw new Server.Fail(1000, "参数type错误");
			}
			String mobile = req.need("mobile");
			if (req.db().user(mobile) != null) {
				throw new Server.Fail(1000, "该手机号已注册");
			}
			AuthApi.checkCode(req.db(), mobile, req.need("mcode"));
			u.mobile = mobile;
			req.msg = "手机号修改成功";
			return null;
		});
		server.on("getUrgencyUrl", true, req -> {
			dict(req, "dictRelationType");
			return rows(req.db(), "relations", null, null, "description");
		});
		server.on("setUrgencyUrl", true, req -> {
			User u = req.user();
			String person = base64(req.need("person"));
			String mobile = req.need("mobile");
			int relation = req.getInt("relation", 0);
			if (!person.matches("^[\\u4E00-\\u9FA5]{2,4}$")) {
				throw new Server.Fail(1000, "姓名格式错误");
			}
			if (!mobile.matches(AuthApi.MOBILE)) {
				throw new Server.Fail(1000, "电话格式错误");
			}
			if (relation < 1 || relation > req.db().table("relations").size()) {
				throw new Server.Fail(1000, "请选择关系");
			}
			req.msg = u.icePerson.isEmpty() ? "紧急联系人设置成功" : "紧急联系人修改成功";
			u.icePerson = person;
			u.iceMobile = mobile;
			u.iceRelation = relation;
			return null;
		});
		server.on("getProvinceUrl", true, req -> {
			dict(req, "dictProvince");
			return rows(req.db(), "provinces", null, null, "province", "description");
		});
		server.on("getCityPwUrl", true, req -> rows(req.db(), "cities", "province", req.need("province"), "city", "description"));
		server.on("getCountyPwUrl", true, req -> rows(req.db(), "counties", "city", req.need("city"), "county", "description"));
		server.on("getUserAddPwUrl", true, req -> {
			User u = req.user();
			if (u.address.isEmpty()) {
				throw new Server.Fail(1000, "尚未设置联系地址");
			}
			return new JSONObject().put("provinceName", u.provinceName).put("cityName", u.cityName)
					.put("countyName", u.countyName).put("province", u.province).put("city", u.city)
					.put("county", u.county).put("address", u.address).put("postcode", u.postcode);
		});
		server.on("submitAddUrl", true, req -> {
			User u = req.user();
			String province = req.need("province");
			String city = req.need("city");
			String county = req.need("county");
			String address = base64(req.need("address"));
			String postcode = req.need("postcode");
			if (!postcode.matches("^[0-9]{6}$")) {
				throw new Server.Fail(1000, "邮编格式错误");
			}
			JSONObject p = req.db().find("provinces", "province", province);
			JSONObject c = req.db().find("cities", "city", city);
			JSONObject k = req.db().find("counties", "county", county);
			if (p == null || c == null || k == null || !c.getString("province").equals(province)
					|| !k.getString("city").equals(city) || address.trim().isEmpty()) {
				throw new Server.Fail(1000, "请选择正确的地址");
			}
			req.msg = u.address.isEmpty() ? "联系地址设置成功" : "联系地址修改成功";
			u.province = province;
			u.city = city;
			u.county = county;
			u.provinceName = p.getString("description");
			u.cityName = c.getString("description");
			u.countyName = k.getString("description");
			u.address = address.trim();
			u.postcode = postcode;
			return null;
		});
		server.on("openAccountUrl", true, req -> {
			User u = req.user();
			if (u.opened) {
				throw new Server.Fail(1000, "存管账户已开通");
			}
			String realname = base64(req.need("realname"));
			String idcard = req.need("idcard");
			String passwd = req.need("passwd");
			if (!realname.matches("^[\\u4E00-\\u9FA5]{2,4}$")) {
				throw new Server.Fail(1000, "姓名格式错误");
			}
			if (!idcard.matches("^([0-9]{17}([0-9]|X))|([0-9]{15})$")) {
				throw new Server.Fail(1000, "身份证号格式错误");
			}
			if (!passwd.matches("^[0-9]{6}$")) {
				throw new Server.Fail(1000, "交易密码为6位数字");
			}
			u.realname = realname;
			u.idcard = idcard;
			// it comes raw here, every other call sends its MD5
			u.dealpw = Crypto.md5(passwd);
			u.opened = true;
			req.msg = "存管账户开通成功";
			return null;
		});
		server.on("updateDelPwUrl", true, req -> {
			User u = req.user();
			if (!u.opened) {
				throw new Server.Fail(1000, "请先开通第三方存管账户");
			}
			if (!u.idcard.equalsIgnoreCase(req.need("idcard"))) {
				throw new Server.Fail(1000, "身份证号与开户信息不符");
			}
			AuthApi.checkCode(req.db(), u.mobile, req.need("mcode"));
			u.dealpw = req.need("passwd").toLowerCase();
			req.msg = "交易密码修改成功";
			return null;
		});
	}

	@Override
	public void seed(Db db) throws Exception {
		for (String relation : RELATIONS) {
			db.table("relations").add(new JSONObject().put("description", relation));
		}
		for (Object[] p : REGIONS) {
			db.table("provinces").add(new JSONObject().put("province", p[0]).put("description", p[1]));
			for (Object[] c : (Object[][]) p[2]) {
				db.table("cities").add(new JSONObject().put("city", c[0]).put("province", p[0]).put("description", c[1]));
				for (String[] k : (String[][]) c[2]) {
					db.table("counties").add(new JSONObject().put("county", k[0]).put("city", c[0]).put("description", k[1]));
				}
			}
		}
	}

	private static JSONObject item(String field, boolean set, String fdata, String desc) throws Exception {
		return new JSONObject().put("field", field).put("state", set ? "1" : "0").put("fdata", set ? fdata : "")
				.put("oper", set ? "修改" : "设置").put("desc", desc);
	}

	/** The new e-mail address with its code, not used by any account. */
	private static String newEmail(Request req) throws Server.Fail {
		String email = req.need("email");
		if (req.db().user(email) != null) {
			throw new Server.Fail(1000, "该邮箱已被使用");
		}
		AuthApi.checkCode(req.db(), email, req.need("ecode"));
		return email;
	}

	private static void own(String mine, String given, String what) throws Server.Fail {
		if (mine.isEmpty() || !mine.equalsIgnoreCase(given)) {
			throw new Server.Fail(1000, "原" + what + "不正确");
		}
	}

	private static void dict(Request req, String name) throws Server.Fail {
		if (!name.equals(req.get("redis"))) {
			throw new Server.Fail(1000, "字典不存在");
		}
	}

	/** The rows of a dictionary table (those whose key holds the value, when given) with just these keys. */
	private static JSONArray rows(Db db, String table, String key, String value, String... keys) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject row : db.table(table)) {
			if (key == null || row.getString(key).equals(value)) {
				JSONObject out = new JSONObject();
				for (String k : keys) {
					out.put(k, row.get(k));
				}
				data.put(out);
			}
		}
		if (data.length() == 0) {
			throw new Server.Fail(1000, "没有数据");
		}
		return data;
	}

	/** Base64 text as the app sends it (android.util.Base64.DEFAULT, a line break at the end). */
	private static String base64(String text) throws Server.Fail {
		try {
			return new String(Base64.getMimeDecoder().decode(text.trim()), "UTF-8");
		} catch (Exception e) {
			throw new Server.Fail(1000, "参数格式错误");
		}
	}
}
