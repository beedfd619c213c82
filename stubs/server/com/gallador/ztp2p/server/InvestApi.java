// Part of the stand-in for the lending platform's HTTP server (see Server.java).
package com.gallador.ztp2p.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The investment market: project types, the loan and transfer lists and details, repayment plans, investment
 * records, investing, coupons and the red-envelope exchange.
 * Tables it writes, for the account area to read:
 * - "applies": one row per investment {applyid, uid, loginame, loanid, debtid (0 for a direct loan), amount (face
 *   value), paid (money moved), coupon (recid or 0), status "raising" | "repaying" | "repaid", ctime (Unix seconds)};
 *   rows with uid 0 are other investors' (seeded).
 * - "applyplan": the instalments of an investment {applyid, uid, seqno, pay_date (Unix seconds), principal,
 *   interest, flag 0 unpaid | 1 paid}.
 * - "accountlog": every money movement {uid, type (text), amount (signed), balance (available after), ctime}.
 * - "coupons": {recid, uid, coupontype 1 invest red envelope | 2 cash red envelope | 3 rate coupon, amount,
 *   limitusecash, status 1 unused | 3 used | 4 exchanged | 5 expired, sdate, edate, ...}.
 */
public class InvestApi implements Server.Area {
	/** Grid position of the state filter → project states; the transfer grid has no 还款中. */
	static final int[][] LOAN_FILTER = { {}, { 1, 2 }, { 3 }, { 4 }, { 5 } };
	static final int[][] DEBT_FILTER = { {}, { 1, 2 }, { 3, 4 }, { 5 } };
	static final String[] COUPON_TYPES = { "", "投资红包", "现金红包", "加息券" };
	static final String[] COUPON_STATUS = { "", "未使用", "未使用", "已使用", "已兑换", "已过期" };

	@Override
	public void register(Server server) {
		server.on("projectTypeUrl", false, req -> types(req));
		server.on("projectTypeDebtUrl", false, req -> types(req));
		server.on("investListUrl", false, req -> list(req, "loans", LOAN_FILTER));
		server.on("investTrListUrl", false, req -> list(req, "debts", DEBT_FILTER));
		server.on("investDirDetailUrl", false, req -> {
			JSONObject loan = project(req, "loans", "loanid");
			int state = Market.state(loan);
			JSONObject info = rates(loan).put("title", loan.getString("title"))
					.put("repay_type_id", loan.getInt("repay_type_id")).put("amount", Market.num(loan.getDouble("amount")))
					.put("speroid", loan.getString("speroid")).put("collected", Market.num(loan.getDouble("collected")))
					.put("state", state).put("status", new int[] { 0, 100, 110, 150, 160, 170 }[state])
					.put("state_name", Market.STATE_NAMES[state]).put("loanid", loan.getInt("loanid"))
					.put("collect_etime", String.valueOf(loan.getLong("etime"))).put("downtime", Market.downtime(loan))
					.put("collect_stimeshow", showtime(loan));
			return about(loan, loan).put("loanInfo", info).put("assureData", assure(loan));
		});
		server.on("investTraDetailUrl", false, req -> {
			JSONObject debt = project(req, "debts", "debtid");
			JSONObject loan = req.db().find("loans", "loanid", debt.getInt("loanid"));
			int state = Market.state(debt);
			JSONObject info = new JSONObject().put("downtime", Market.downtime(debt)).put("publish_timeshow", showtime(debt))
					.put("title", debt.getString("title")).put("amount", Market.num(debt.getDouble("amount")))
					.put("speroid", debt.getString("speroid")).put("collected", Market.num(debt.getDouble("collected")))
					.put("state", state).put("status", new int[] { 0, 300, 310, 390, 390, 400 }[state])
					.put("state_name", Market.STATE_NAMES[state]).put("debtid", String.valueOf(debt.getInt("debtid")))
					.put("discount", debt.getDouble("discount")).put("leaveDay", String.valueOf(debt.getInt("leaveday")));
			double yrate = Double.parseDouble(loan.getString("yrate"));
			JSONObject income = new JSONObject().put("interest", accrued(loan, 10000))
					.put("income", Math.round(10000 * yrate * debt.getInt("leaveday") / 365) / 100.0);
			return about(debt, loan).put("debtInfo", info).put("loanInfo", rates(loan).put("loanid", String.valueOf(loan.getInt("loanid"))))
					.put("assureData", assure(loan)).put("incomeData", income);
		});
		server.on("replanUrl", false, req -> {
			JSONObject loan = project(req, "loans", "loanid");
			JSONArray info = new JSONArray();
			long now = System.currentTimeMillis() / 1000;
			for (double[] row : Market.plan(loan, loan.getDouble("amount"))) {
				boolean paid = Market.state(loan) >= 4 && row[0] <= now;
				info.put(new JSONObject().put("pay_date", String.valueOf((long) row[0])).put("principal", Market.num(row[1]))
						.put("interest", Market.num(row[2])).put("flag_name", paid ? "已还款" : "待还款"));
			}
			return new JSONObject().put("info", info);
		});
		server.on("investCodeUrl", false, req -> records(req, "loanid", "amount"));
		server.on("investTraCodeUrl", false, req -> records(req, "debtid", "applyamount"));
		server.on("investDirUrl", true, req -> invest(req, "loans", "loanid"));
		server.on("investTralUrl", true, req -> invest(req, "debts", "debtid"));
		server.on("couponUrl", true, req -> {
			List<String> types = new ArrayList<String>();
			for (String t : String.valueOf(req.get("coupontype")).split(",")) {
				types.add(t.trim());
			}
			String status = req.get("status");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : req.db().table("coupons")) {
				int st = couponStatus(c);
				if (c.getInt("uid") == req.user().id && types.contains(String.valueOf(c.getInt("coupontype")))
						&& (status == null || status.equals(String.valueOf(st)))) {
					rows.add(new JSONObject(c.toString()).put("status", st).put("statusname", COUPON_STATUS[st])
							.put("recid", String.valueOf(c.getInt("recid"))).put("amount", Market.num(c.getDouble("amount")))
							.put("limitusecash", Market.num(c.getDouble("limitusecash"))));
				}
			}
			return req.page(rows);
		});
		server.on("redEnvelopeExchange", true, req -> {
			User user = req.user();
			checkDealPassword(user, req.get("passwd"));
			JSONObject c = req.db().find("coupons", "recid", req.need("couponid"));
			if (c == null || c.getInt("uid") != user.id || c.getInt("coupontype") != 2) {
				throw new Server.Fail(1000, "该红包不可兑换");
			}
			if (couponStatus(c) != 1) {
				throw new Server.Fail(1000, "该红包已兑换或已过期");
			}
			c.put("status", 4);
			user.available += c.getDouble("amount");
			req.db().log(user, "红包兑换", c.getDouble("amount"), System.currentTimeMillis() / 1000);
			// the client reloads its list on 44000: the exchange is done and the list has changed
			throw new Server.Fail(44000, "兑换成功，请留意您的账户余额");
		});
	}

	@Override
	public void seed(Db db) throws Exception {
		User demo = db.user("13800138000");
		long now = System.currentTimeMillis() / 1000;
		// {coupontype, amount, limitusecash, status, days until it expires, name}
		Object[][] coupons = { { 1, 50, 1000, 1, 30, "注册红包" }, { 1, 20, 5000, 1, 60, "投资满额红包" },
				{ 1, 10, 100, 3, 30, "新手红包" }, { 1, 30, 500, 1, -1, "节日红包" }, { 2, 10, 0, 1, 30, "签到现金红包" },
				{ 2, 5, 0, 4, 30, "邀请现金红包" }, { 3, 1.0, 1000, 1, 30, "加息券" }, { 3, 0.5, 1000, 1, -5, "加息券" } };
		for (Object[] c : coupons) {
			int type = (Integer) c[0];
			db.table("coupons").add(new JSONObject().put("recid", db.nextId()).put("uid", demo.id).put("coupontype", type)
					.put("typename", COUPON_TYPES[type]).put("couponname", c[5]).put("amount", ((Number) c[1]).doubleValue())
					.put("limitusecash", (double) (Integer) c[2]).put("status", c[3])
					.put("sdate", Market.date(now - 10 * Market.DAY, 0)).put("edate", Market.date(now + (Integer) c[4] * Market.DAY, 0))
					.put("description", type == 3 ? "年化利率加" + c[1] + "%，单笔投资满" + c[2] + "元可用"
							: type == 2 ? "可兑换为账户余额" : "单笔投资满" + c[2] + "元可用")
					.put("ymate", "").put("ctime", String.valueOf(now - 10 * Market.DAY)));
		}
	}

	static String mask(String mobile) {
		return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
	}

	private static JSONArray types(Request req) {
		JSONArray data = new JSONArray();
		for (JSONObject t : req.db().table("types")) {
			data.put(t);
		}
		return data;
	}

	private static JSONObject list(Request req, String table, int[][] filter) throws Exception {
		int status = req.getInt("status", 0);
		int type = req.getInt("type", 0);
		if (status < 0 || status >= filter.length) {
			throw new Server.Fail(1000, "状态参数错误");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : req.db().table(table)) {
			boolean stateOk = status == 0;
			for (int s : filter[status]) {
				stateOk |= Market.state(p) == s;
			}
			if (stateOk && (type == 0 || p.getInt("type") == type)) {
				rows.add(Market.item(p).put("amount", Market.num(p.getDouble("amount"))));
			}
		}
		return req.page(rows);
	}

	private static JSONObject project(Request req, String table, String key) throws Exception {
		JSONObject p = req.db().find(table, key, req.need(key));
		if (p == null) {
			throw new Server.Fail(1000, "项目不存在");
		}
		return p;
	}

	private static String showtime(JSONObject p) throws Exception {
		return new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(p.getLong("stime") * 1000));
	}

	/** The rates and dates of a loan as the details send them. */
	private static JSONObject rates(JSONObject loan) throws Exception {
		double yrate = Double.parseDouble(loan.getString("yrate"));
		return new JSONObject().put("yrate", loan.getString("yrate"))
				.put("mrate", String.valueOf(Math.round(yrate / 12 * 10000) / 10000.0))
				.put("rate", String.valueOf(Math.round(yrate / 365 * 10000) / 10000.0)).put("sdate", loan.getString("sdate"))
				.put("edate", loan.getString("edate")).put("repay_type", loan.getString("repay_type"))
				.put("loantype_id", loan.getInt("type"));
	}

	/** packet, exData, limitData and assureInfo of a project (p) and its loan. */
	private static JSONObject about(JSONObject p, JSONObject loan) throws Exception {
		int packet = p.getInt("packet");
		JSONObject ex = new JSONObject().put("assurance", "本息保障").put("subdes", "")
				.put("packdes", packet == 1 ? "可使用投资红包" : "不可使用红包")
				.put("debtdes", "持有30天后可转让").put("limitdes", Market.num(p.getDouble("min")) + "元起投")
				.put("investdes", "暂无投资记录").put("repaydes", "满标后生成还款计划").put("usepacket", 1)
				.put("useedebt", p.getInt("debtid") == 0 ? 1 : 0).put("uselimit", 1).put("showinvest", 1)
				.put("showrepay", 1);
		return new JSONObject().put("packet", new JSONObject().put("packet", packet).put("rate", 1)).put("exData", ex)
				.put("limitData", new JSONObject().put("min", p.getDouble("min")).put("max", p.getDouble("max")))
				.put("assureInfo", new JSONObject().put("entername", loan.getString("entername")));
	}

	private static JSONObject assure(JSONObject loan) throws Exception {
		return new JSONObject().put("loan_detail_info", loan.getString("detail")).put("risk_info", loan.getString("risk"))
				.put("assure_info", loan.getString("assure")).put("assure_type", "本息保障").put("description", "连带责任保证");
	}

	/** Interest accrued on a face amount since the loan's last instalment date. */
	private static double accrued(JSONObject loan, double amount) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		long last = new SimpleDateFormat("yyyy-MM-dd").parse(loan.getString("sdate")).getTime() / 1000;
		for (double[] row : Market.plan(loan, amount)) {
			if (row[0] <= now) {
				last = (long) row[0];
			}
		}
		long days = Math.max(0, (now - last) / Market.DAY);
		return Math.round(amount * Double.parseDouble(loan.getString("yrate")) * days / 365) / 100.0;
	}

	private static JSONObject records(Request req, String key, String amountKey) throws Exception {
		String id = req.need(key);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : req.db().table("applies")) {
			if (a.optString(key).equals(id) && (key.equals("debtid") || a.getInt("debtid") == 0)) {
				rows.add(0, new JSONObject().put("loginame", a.getString("loginame"))
						.put(amountKey, Market.num(a.getDouble("amount"))).put("ctime", String.valueOf(a.getLong("ctime"))));
			}
		}
		return req.page(rows);
	}

	private static void checkDealPassword(User user, String passwd) throws Server.Fail {
		if (user.dealpw.isEmpty()) {
			throw new Server.Fail(1000, "请先设置交易密码");
		}
		if (!user.dealpw.equalsIgnoreCase(String.valueOf(passwd))) {
			throw new Server.Fail(1000, "交易密码错误");
		}
	}

	/** The coupon's status now: an unused one past its end date has expired. */
	private static int couponStatus(JSONObject c) throws Exception {
		int status = c.getInt("status");
		return status <= 2 && c.getString("edate").compareTo(Market.date(System.currentTimeMillis() / 1000, 0)) < 0 ? 5 : status;
	}

	/** Invests in a loan or buys (part of) a transfer. */
	private static Object invest(Request req, String table, String key) throws Exception {
		User user = req.user();
		Db db = req.db();
		JSONObject p = project(req, table, key);
		boolean debt = key.equals("debtid");
		JSONObject loan = debt ? db.find("loans", "loanid", p.getInt("loanid")) : p;
		if (!user.opened) {
			throw new Server.Fail(1000, "请先开通第三方存管账户");
		}
		checkDealPassword(user, req.get("passwd"));
		if (Market.state(p) != 2) {
			throw new Server.Fail(1000, "该项目当前不可投资");
		}
		double amount;
		try {
			amount = Double.parseDouble(req.need("amount"));
		} catch (NumberFormatException e) {
			throw new Server.Fail(1000, "购买份额格式错误");
		}
		double min = p.getDouble("min"), max = p.getDouble("max");
		if (amount < min || amount > max) {
			throw new Server.Fail(1000, "购买份额不能低于" + min + "且不能高于" + max);
		}
		double left = p.getDouble("amount") - p.getDouble("collected");
		if (amount > left) {
			throw new Server.Fail(1000, "项目可投金额不足，剩余" + Market.num(left) + "元");
		}
		JSONObject coupon = null;
		String packet = req.get("packet");
		if (packet != null && !packet.equals("0")) {
			if (p.getInt("packet") != 1) {
				throw new Server.Fail(1000, "该项目不可使用优惠券");
			}
			coupon = db.find("coupons", "recid", packet);
			if (coupon == null || coupon.getInt("uid") != user.id || coupon.getInt("coupontype") != 1
					|| couponStatus(coupon) > 2) {
				throw new Server.Fail(1000, "优惠券不可用");
			}
			if (coupon.getDouble("limitusecash") > amount) {
				throw new Server.Fail(1000, "该优惠券单笔购买份额满" + coupon.getDouble("limitusecash") + "元方可使用");
			}
		}
		double pay = debt ? amount * p.getDouble("discount") / 100 + amount * accrued(loan, 10000) / 10000 : amount;
		pay = Math.round((pay - (coupon == null ? 0 : coupon.getDouble("amount"))) * 100) / 100.0;
		if (user.available < pay) {
			throw new Server.Fail(1000, "可用余额不足");
		}
		// move the money and record the investment with its instalments
		user.available = Math.round((user.available - pay) * 100) / 100.0;
		p.put("collected", p.getDouble("collected") + amount);
		if (p.getDouble("collected") >= p.getDouble("amount")) {
			p.put("state", 3);
		}
		if (coupon != null) {
			coupon.put("status", 3);
		}
		int applyid = db.nextId();
		long now = System.currentTimeMillis() / 1000;
		db.table("applies").add(new JSONObject().put("applyid", applyid).put("uid", user.id).put("loginame", mask(user.mobile))
				.put("loanid", loan.getInt("loanid")).put("debtid", debt ? p.getInt("debtid") : 0).put("amount", amount)
				.put("paid", pay).put("coupon", coupon == null ? 0 : coupon.getInt("recid"))
				.put("status", debt ? "repaying" : "raising").put("ctime", now));
		int seqno = 0;
		for (double[] row : Market.plan(loan, amount)) {
			if (row[0] > now) {
				db.table("applyplan").add(new JSONObject().put("applyid", applyid).put("uid", user.id).put("seqno", ++seqno)
						.put("pay_date", (long) row[0]).put("principal", row[1]).put("interest", row[2]).put("flag", 0));
			}
		}
		db.log(user, debt ? "购买转让" : "投资", -pay, now);
		req.msg = "投资成功";
		return null;
	}
}
