// Part of the stand-in for the lending platform's HTTP server (see Server.java).
package com.gallador.ztp2p.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The user's money: balances, recharge and withdrawal (table "recharges", "withdrawals"), the ledger (table
 * "accountlog", shared with investing), bank cards (table "cards") with the bank's dictionaries (tables "banks",
 * "bankprovinces", "bankcities"), and the user's investments (table "applies", shared with investing) with
 * their repayment schedules.
 */
public class AccountApi implements Server.Area {
	/** Recharge limits per transaction, in yuan. */
	static final long RECHARGE_MIN = 100, RECHARGE_MAX = 50000;
	/** Free withdrawals a month; the fee of each further one. */
	static final int FREE_WITHDRAWALS = 3;
	static final double WITHDRAW_FEE = 2;
	/** Withdrawal states: pending (cancellable), paid out, cancelled. */
	static final int W_PENDING = 1, W_DONE = 2, W_CANCELLED = 4;

	@Override
	public void register(Server server) {
		server.on("accountViewUrl", true, req -> {
			User u = req.user();
			double[] sums = sums(req.db(), u);
			int msgcnt = 0;
			for (JSONObject m : req.db().table("messages")) {
				if (m.optInt("uid") == u.id && "1".equals(m.optString("flag"))) {
					msgcnt++;
				}
			}
			return new JSONObject().put("mobile", u.mobile).put("email", u.email).put("interest", sums[1])
					.put("receivable", sums[0]).put("frozen", round(u.frozenAmount)).put("available", round(u.available))
					.put("assets", round(u.available + u.frozenAmount + sums[0] + sums[1])).put("profit", sums[2])
					.put("investnum", money(sums[3])).put("isbind", u.opened ? "1" : "0").put("msgcnt", msgcnt)
					.put("bankcnt", cards(req.db(), u).size());
		});
		server.on("celectMyCardUrl", true, req -> {
			User u = req.user();
			return new JSONObject().put("recharge", new JSONObject().put("minAmount", String.valueOf(RECHARGE_MIN)))
					.put("available", money(u.available))
					.put("withdraw", new JSONObject().put("freenum", String.valueOf(freeLeft(req.db(), u, req.time())))
							.put("enable", enable(req.db(), u, req.time())));
		});
		server.on("rechargeUrl", true, req -> {
			User u = opened(req);
			JSONObject card = card(req, req.need("bankid"));
			if (!"1".equals(bank(req.db(), card.getString("bankcode")).getString("bankstatus"))) {
				throw new Server.Fail(1000, "该银行卡充值端口目前已关闭，请切换银行卡");
			}
			long amount;
			try {
				amount = Long.parseLong(req.need("amount").trim());
			} catch (NumberFormatException e) {
				throw new Server.Fail(1000, "充值金额须为整数");
			}
			if (amount < RECHARGE_MIN || amount > RECHARGE_MAX) {
				throw new Server.Fail(1000, "单笔充值金额须在" + RECHARGE_MIN + "至" + RECHARGE_MAX + "元之间");
			}
			if ("0".equals(req.need("flg"))) {
				String code = AuthApi.random(AuthApi.DIGITS, 6);
				String rqref = "RC" + req.db().nextId();
				req.db().table("recharges").add(new JSONObject().put("recid", String.valueOf(req.db().nextId()))
						.put("uid", u.id).put("bankid", card.getString("recid")).put("amount", amount).put("rqref", rqref)
						.put("sms", code).put("status", 0).put("ctime", req.time()));
				req.db().send(card.getString("cardmobile"), code);
				req.msg = "验证码已发送至" + InvestApi.mask(card.getString("cardmobile")) + "，请注意查收";
				return new JSONObject().put("rqref", rqref);
			}
			JSONObject rc = req.db().find("recharges", "rqref", req.need("rqref"));
			if (rc == null || rc.getInt("uid") != u.id || rc.getInt("status") != 0
					|| !rc.getString("bankid").equals(card.getString("recid")) || rc.getLong("amount") != amount) {
				throw new Server.Fail(1000, "充值请求已失效，请重新获取验证码");
			}
			if (!rc.getString("sms").equals(req.need("sms"))) {
				throw new Server.Fail(1000, "验证码错误");
			}
			u.available = round(u.available + amount);
			rc.put("status", 1).put("ctime", req.time()).put("balance", u.available);
			req.db().log(u, "充值", round(amount), req.time());
			req.msg = "充值成功，" + amount + "元已转入您的账户";
			return null;
		});
		server.on("withdrawUrl", true, req -> {
			User u = opened(req);
			if (u.dealpw.isEmpty()) {
				throw new Server.Fail(1000, "请先设置交易密码");
			}
			if (!u.dealpw.equalsIgnoreCase(req.need("passwd"))) {
				throw new Server.Fail(1, "交易密码错误");
			}
			JSONObject card = card(req, req.need("bankid"));
			if (card.getInt("status") == 1) {
				throw new Server.Fail(1000, "该银行卡需要完善信息后才能提现");
			}
			double amount;
			try {
				amount = Double.parseDouble(req.need("amount").trim());
			} catch (NumberFormatException e) {
				throw new Server.Fail(1000, "提现金额格式错误");
			}
			amount = round(amount);
			double enable = enable(req.db(), u, req.time());
			if (amount < 1) {
				throw new Server.Fail(1000, "单笔提现金额不能小于1元");
			}
			if (amount > enable) {
				throw new Server.Fail(1000, "可提现金额不足，最多可提现" + money(enable) + "元");
			}
			double fee = freeLeft(req.db(), u, req.time()) > 0 ? 0 : WITHDRAW_FEE;
			u.available = round(u.available - amount - fee);
			u.frozenAmount = round(u.frozenAmount + amount + fee);
			req.db().table("withdrawals").add(new JSONObject().put("recid", String.valueOf(req.db().nextId()))
					.put("uid", u.id).put("bankid", card.getString("recid")).put("amount", amount).put("fee", fee)
					.put("status", W_PENDING).put("ctime", req.time()).put("balance", u.available));
			req.db().log(u, "提现", round(-(amount + fee)), req.time());
			req.msg = "提现申请已提交，" + money(amount) + "元将于1至2个工作日内到账" + (fee > 0 ? "，手续费" + money(fee) + "元" : "");
			return null;
		});
		server.on("withdrawNotice", true, req -> {
			User u = req.user();
			JSONArray bankdata = new JSONArray();
			for (JSONObject c : req.db().table("cards")) {
				if (c.getInt("uid") == u.id && bankdata.length() < 9) {
					boolean bound = c.getBoolean("active");
					bankdata.put(new JSONObject().put("recid", c.getInt("recid")).put("status", bound ? 0 : 3)
							.put("bankname", c.getString("bankname")).put("account", c.getString("account"))
							.put("quoat", bound ? money(enable(req.db(), u, req.time())) : "0.00"));
				}
			}
			return new JSONObject().put("switch", bankdata.length() == 0 ? 0 : 1).put("bankdata", bankdata);
		});
		server.on("cancelWithdrawalUrl", true, req -> {
			User u = req.user();
			JSONObject w = req.db().find("withdrawals", "recid", req.need("recid"));
			if (w == null || w.getInt("uid") != u.id) {
				throw new Server.Fail(1000, "提现记录不存在");
			}
			if (w.getInt("status") != W_PENDING) {
				throw new Server.Fail(1000, "该笔提现已处理，不能取消");
			}
			double back = round(w.getDouble("amount") + w.getDouble("fee"));
			w.put("status", W_CANCELLED);
			u.frozenAmount = round(u.frozenAmount - back);
			u.available = round(u.available + back);
			req.db().log(u, "取消提现", round(back), req.time());
			req.msg = "已取消提现，" + money(back) + "元已退回可用余额";
			return null;
		});
		server.on("myAccountUrl", true, req -> {
			User u = req.user();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject r : req.db().table("accountlog")) {
				if (r.getInt("uid") == u.id) {
					String reason = r.has("reason") ? r.getString("reason") : String.valueOf(r.get("type"));
					rows.add(0, new JSONObject().put("reason", reason).put("amount", money(r.getDouble("amount")))
							.put("ctime", String.valueOf(r.getLong("ctime"))).put("available_amount", money(r.getDouble("balance"))));
				}
			}
			return req.page(rows);
		});
		server.on("myRechargeUrl", true, req -> {
			User u = req.user();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject r : req.db().table("recharges")) {
				if (r.getInt("uid") == u.id && r.getInt("status") == 1) {
					JSONObject card = req.db().find("cards", "recid", r.getString("bankid"));
					rows.add(0, new JSONObject().put("reason", "充值 " + card.getString("bankname"))
							.put("amount", money(r.getDouble("amount"))).put("ctime", String.valueOf(r.getLong("ctime")))
							.put("available_amount", money(r.getDouble("balance"))));
				}
			}
			return req.page(rows);
		});
		server.on("myWithdrawalUrl", true, req -> {
			User u = req.user();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject w : req.db().table("withdrawals")) {
				if (w.getInt("uid") == u.id) {
					JSONObject card = req.db().find("cards", "recid", w.getString("bankid"));
					int status = w.getInt("status");
					rows.add(0, new JSONObject().put("reason", "提现").put("title", "提现至" + card.getString("bankname"))
							.put("amount", money(-w.getDouble("amount"))).put("ctime", String.valueOf(w.getLong("ctime")))
							.put("available_amount", money(w.getDouble("balance"))).put("bankname", card.getString("bankname"))
							.put("bankaccount", card.getString("account")).put("status", String.valueOf(status))
							.put("status_name", status == W_PENDING ? "处理中" : status == W_DONE ? "提现成功" : "已取消")
							.put("recid", w.getString("recid")));
				}
			}
			return req.page(rows);
		});
		server.on("myPrinInteUrl", true, req -> {
			User u = req.user();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject i : installments(req.db(), u)) {
				if (i.getBoolean("paid")) {
					rows.add(0, new JSONObject().put("amount", money(i.getDouble("principal") + i.getDouble("interest")))
							.put("principal", money(i.getDouble("principal"))).put("interest", money(i.getDouble("interest")))
							.put("title", i.getString("title")).put("payed_date", String.valueOf(i.getLong("due"))));
				}
			}
			return req.page(rows);
		});
		server.on("myInvestUrl", true, req -> {
			User u = req.user();
			int type = req.getInt("type", 1);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : applies(req.db(), u)) {
				JSONObject loan = loan(req.db(), a);
				if (stage(req.db(), a) != type) {
					continue;
				}
				double payed = 0, waitpay = 0;
				for (JSONObject i : schedule(req.db(), a)) {
					double due = i.getDouble("principal") + i.getDouble("interest");
					if (i.getBoolean("paid")) {
						payed += due;
					} else {
						waitpay += due;
					}
				}
				JSONObject project = project(req.db(), a);
				rows.add(0, new JSONObject().put("applyid", String.valueOf(a.get("applyid")))
						.put("title", project.getString("title")).put("yrate", Double.parseDouble(loan.getString("yrate")))
						.put("period", project.getString("speroid")).put("repay_type", loan.getString("repay_type"))
						.put("total", money(project.getDouble("amount"))).put("amount", money(a.getDouble("amount")))
						.put("payed", money(payed)).put("waitpay", money(waitpay)).put("discount", "0.00"));
			}
			return req.page(rows);
		});
		server.on("myprojectUrl", true, req -> {
			JSONObject a = apply(req);
			JSONObject project = project(req.db(), a);
			JSONArray process = new JSONArray();
			process.put(new JSONObject().put("type", "投资").put("amount", money(a.getDouble("amount")))
					.put("ctime", String.valueOf(a.getLong("ctime"))).put("notes", "投资" + project.getString("title")));
			if (stage(req.db(), a) != 1) {
				process.put(new JSONObject().put("type", "满标放款").put("amount", money(a.getDouble("amount")))
						.put("ctime", String.valueOf(a.getLong("ctime"))).put("notes", "项目满标，开始计息"));
			}
			for (JSONObject i : schedule(req.db(), a)) {
				if (i.getBoolean("paid")) {
					process.put(new JSONObject().put("type", "回款")
							.put("amount", money(i.getDouble("principal") + i.getDouble("interest")))
							.put("ctime", String.valueOf(i.getLong("due"))).put("notes", "第" + i.getInt("seqno") + "期回款"));
				}
			}
			return new JSONObject().put("process", process);
		});
		server.on("myrebackUrl", true, req -> {
			JSONObject a = apply(req);
			double payed = 0, unpayed = 0;
			JSONArray info = new JSONArray();
			for (JSONObject i : schedule(req.db(), a)) {
				double due = i.getDouble("principal") + i.getDouble("interest");
				if (i.getBoolean("paid")) {
					payed += due;
				} else {
					unpayed += due;
				}
				info.put(new JSONObject().put("seqno", String.valueOf(i.getInt("seqno"))).put("flag", i.getBoolean("paid") ? "2" : "1")
						.put("flagname", i.getBoolean("paid") ? "已还款" : "未还款").put("interest", money(i.getDouble("interest")))
						.put("principal", money(i.getDouble("principal"))).put("pay_date", date(i.getLong("due"))));
			}
			return new JSONObject().put("payed", money(payed)).put("unpayed", money(unpayed)).put("info", info);
		});
		server.on("getRebackPlanUrl", true, req -> {
			User u = req.user();
			String paytype = req.need("paytype");
			List<JSONObject> all = installments(req.db(), u);
			if ("3".equals(paytype)) {
				JSONArray years = new JSONArray();
				List<String> seen = new ArrayList<String>();
				for (JSONObject i : all) {
					String y = String.valueOf(cal(i.getLong("due")).get(Calendar.YEAR));
					if (!seen.contains(y)) {
						seen.add(y);
					}
				}
				java.util.Collections.sort(seen);
				for (String y : seen) {
					years.put(new JSONObject().put("years", y));
				}
				return years;
			}
			int year = Integer.parseInt(req.need("year").trim());
			if ("1".equals(paytype)) {
				JSONArray info = new JSONArray();
				for (int m = 1; m <= 12; m++) {
					double principal = 0, interest = 0, received = 0;
					boolean any = false;
					for (JSONObject i : all) {
						Calendar c = cal(i.getLong("due"));
						if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == m) {
							any = true;
							principal += i.getDouble("principal");
							interest += i.getDouble("interest");
							if (i.getBoolean("paid")) {
								received += i.getDouble("principal") + i.getDouble("interest");
							}
						}
					}
					if (any) {
						double total = round(principal + interest);
						info.put(new JSONObject().put("total", total).put("amount", round(received))
								.put("principal", round(principal)).put("interest", round(interest))
								.put("unpay", round(total - received)).put("moments", m + "月").put("year", String.valueOf(year))
								.put("month", String.valueOf(m)));
					}
				}
				return new JSONObject().put("info", info);
			}
			int month = Integer.parseInt(req.need("month").trim());
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject i : all) {
				Calendar c = cal(i.getLong("due"));
				if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month) {
					boolean paid = i.getBoolean("paid");
					rows.add(new JSONObject().put("state", 2).put("title", i.getString("title"))
							.put("flag_name", paid ? "已还款" : "待还款").put("flag", paid ? 2 : 1)
							.put("repay_type", i.getString("repay_type")).put("pay_date", String.valueOf(i.getLong("due")))
							.put("payed_date", String.valueOf(i.getLong("due"))).put("principal", i.getDouble("principal"))
							.put("interest", i.getDouble("interest")));
				}
			}
			return req.page(rows);
		});

		// bank cards
		server.on("getBandcardListUrl", true, req -> {
			User u = opened(req);
			JSONArray list = new JSONArray();
			for (JSONObject c : cards(req.db(), u)) {
				list.put(new JSONObject().put("recid", c.getString("recid")).put("bankname", c.getString("bankname"))
						.put("account", c.getString("account")).put("cardmobile", c.getString("cardmobile"))
						.put("status", c.getInt("status")).put("logo", "")
						.put("bankstatus", bank(req.db(), c.getString("bankcode")).getString("bankstatus")));
			}
			return list;
		});
		server.on("checkBandCardUrl", true, req -> {
			User u = opened(req);
			String number = req.need("bankcard").trim();
			JSONObject bank = bankOf(req.db(), number);
			for (JSONObject c : cards(req.db(), u)) {
				if (c.getString("account").equals(number)) {
					throw new Server.Fail(1000, "该银行卡已绑定");
				}
			}
			return new JSONObject().put("bankname", bank.getString("name")).put("recid", bank.getString("code"));
		});
		server.on("bindBanDCardUrl", true, req -> {
			User u = opened(req);
			String number = req.need("account").trim();
			JSONObject bank = bankOf(req.db(), number);
			if (!bank.getString("code").equals(req.need("bankid"))) {
				throw new Server.Fail(1000, "银行卡与开户行不符");
			}
			String mobile = req.need("mobile").trim();
			if (!mobile.matches(AuthApi.MOBILE)) {
				throw new Server.Fail(1000, "预留手机号格式错误");
			}
			if ("0".equals(req.need("flg"))) {
				String code = AuthApi.random(AuthApi.DIGITS, 6);
				String rqref = "BC" + req.db().nextId();
				req.db().table("cardrequests").add(new JSONObject().put("rqref", rqref).put("uid", u.id)
						.put("account", number).put("mobile", mobile).put("sms", code).put("done", false));
				req.db().send(mobile, code);
				req.msg = "验证码已发送至" + InvestApi.mask(mobile) + "，请注意查收";
				return new JSONObject().put("rqref", rqref);
			}
			JSONObject rq = req.db().find("cardrequests", "rqref", req.need("rqref"));
			if (rq == null || rq.getInt("uid") != u.id || rq.getBoolean("done") || !rq.getString("account").equals(number)
					|| !rq.getString("mobile").equals(mobile)) {
				throw new Server.Fail(1000, "绑卡请求已失效，请重新获取验证码");
			}
			if (!rq.getString("sms").equals(req.need("sms"))) {
				throw new Server.Fail(1000, "验证码错误");
			}
			for (JSONObject c : cards(req.db(), u)) {
				if (c.getString("account").equals(number)) {
					throw new Server.Fail(1000, "该银行卡已绑定");
				}
			}
			rq.put("done", true);
			addCard(req.db(), u, bank, number, mobile, 1);
			req.msg = "绑卡成功";
			return null;
		});
		server.on("unbindBanDCardUrl", true, req -> {
			JSONObject card = card(req, req.need("recid"));
			for (JSONObject w : req.db().table("withdrawals")) {
				if (w.getString("bankid").equals(card.getString("recid")) && w.getInt("status") == W_PENDING) {
					throw new Server.Fail(1000, "该银行卡有处理中的提现，暂不能解绑");
				}
			}
			card.put("active", false);
			req.msg = "解绑成功";
			return null;
		});
		server.on("getBanDCardDataUrl", true, req -> {
			JSONObject card = card(req, req.need("recid"));
			JSONObject province = req.db().find("bankprovinces", "province", card.getString("province"));
			JSONObject city = req.db().find("bankcities", "id", card.getString("county"));
			JSONObject branch = branch(req.db(), card.getString("county"), card.getString("bankcode"), card.getString("org_code"));
			return new JSONObject().put("account", card.getString("account")).put("bankname", card.getString("bankname"))
					.put("bankcode", card.getString("bankcode")).put("province", card.getString("province"))
					.put("county", card.getString("county")).put("org_code", card.getString("org_code"))
					.put("provincename", province == null ? "" : province.getString("description"))
					.put("countyname", city == null ? "" : city.getString("description"))
					.put("subbankname", branch == null ? "" : branch.getString("bankname"));
		});
		server.on("updateCardUrl", true, req -> {
			JSONObject card = card(req, req.need("recid"));
			String province = req.get("province") != null ? req.get("province") : card.getString("province");
			String county = req.get("county") != null ? req.get("county") : card.getString("county");
			String org = req.get("org_code") != null ? req.get("org_code") : card.getString("org_code");
			JSONObject city = req.db().find("bankcities", "id", county);
			if (req.db().find("bankprovinces", "province", province) == null || city == null
					|| !city.getString("province").equals(province)) {
				throw new Server.Fail(1000, "请选择开户地址");
			}
			if (branch(req.db(), county, card.getString("bankcode"), org) == null) {
				throw new Server.Fail(1000, "请选择开户支行");
			}
			card.put("province", province).put("county", county).put("org_code", org).put("status", 0);
			req.msg = "银行卡信息已保存";
			return null;
		});
		server.on("getCardProvinceUrl", true, req -> {
			JSONArray list = new JSONArray();
			for (JSONObject p : req.db().table("bankprovinces")) {
				list.put(new JSONObject().put("province", p.getString("province")).put("description", p.getString("description")));
			}
			return list;
		});
		server.on("getBkCityPwUrl", true, req -> {
			String province = req.need("province");
			JSONArray list = new JSONArray();
			for (JSONObject c : req.db().table("bankcities")) {
				if (c.getString("province").equals(province)) {
					list.put(new JSONObject().put("id", c.getString("id")).put("description", c.getString("description")));
				}
			}
			return list;
		});
		server.on("getBkCountyPwUrl", true, req -> {
			JSONArray list = new JSONArray();
			String bankcode = req.get("bankcode");
			String county = req.get("county");
			if (county != null || bankcode != null) {
				if (county == null || bankcode == null) {
					throw new Server.Fail(1000, "请先选择开户地址");
				}
				for (JSONObject b : branches(req.db(), county, bankcode)) {
					list.put(b.put("county", county).put("description", b.getString("bankname")));
				}
			} else {
				for (JSONObject c : req.db().table("bankcities")) {
					if (c.getString("province").equals(req.need("province"))) {
						list.put(new JSONObject().put("county", c.getString("id")).put("description", c.getString("description"))
								.put("code", c.getString("id")).put("bankname", c.getString("description")));
					}
				}
			}
			return list;
		});
	}

	@Override
	public void seed(Db db) throws Exception {
		// the bank's dictionaries: {code, name, card prefix, recharge port open}
		String[][] banks = { { "0308", "招商银行", "622588", "1" }, { "0102", "工商银行", "622202", "1" },
				{ "0105", "建设银行", "621700", "1" }, { "0103", "农业银行", "622848", "1" },
				{ "0301", "交通银行", "622260", "0" } };
		for (String[] b : banks) {
			db.table("banks").add(new JSONObject().put("code", b[0]).put("name", b[1]).put("bin", b[2]).put("bankstatus", b[3]));
		}
		String[][] provinces = { { "110000", "北京市" }, { "310000", "上海市" }, { "440000", "广东省" } };
		for (String[] p : provinces) {
			db.table("bankprovinces").add(new JSONObject().put("province", p[0]).put("description", p[1]));
		}
		String[][] cities = { { "1000", "110000", "北京市" }, { "2900", "310000", "上海市" }, { "5810", "440000", "广州市" },
				{ "5840", "440000", "深圳市" } };
		for (String[] c : cities) {
			db.table("bankcities").add(new JSONObject().put("id", c[0]).put("province", c[1]).put("description", c[2]));
		}

		// the demo user's cards: one complete, one still without its opening branch
		User demo = db.user("13800138000");
		long now = System.currentTimeMillis() / 1000;
		JSONObject cmb = addCard(db, demo, db.find("banks", "code", "0308"), luhn("622588012345678"), demo.mobile, 0);
		cmb.put("province", "440000").put("county", "5840").put("org_code", "030858401");
		addCard(db, demo, db.find("banks", "code", "0102"), luhn("622202100987654"), demo.mobile, 1);
		// the e-mail user's card (CheckEmailActivity sends no code without one), still without its opening branch
		addCard(db, db.user("wangwu@example.com"), db.find("banks", "code", "0102"), luhn("622202100123456"), "13500135000", 1);

		// the demo user's investments: one raising, one repaying, one repaid
		Object[][] invests = { { "车贷宝第8期", 5000, 2 }, { "车贷宝第6期", 10000, 125 }, { "房贷通第1期", 20000, 370 } };
		double balance = 65000;
		db.table("accountlog").add(new JSONObject().put("uid", demo.id).put("type", "充值").put("amount", balance)
				.put("balance", balance).put("ctime", now - 400 * Market.DAY));
		db.table("recharges").add(new JSONObject().put("recid", String.valueOf(db.nextId())).put("uid", demo.id)
				.put("bankid", cmb.getString("recid")).put("amount", balance).put("rqref", "").put("sms", "").put("status", 1)
				.put("ctime", now - 400 * Market.DAY).put("balance", balance));
		List<Object[]> moves = new ArrayList<Object[]>();
		for (Object[] inv : invests) {
			JSONObject loan = db.find("loans", "title", inv[0]);
			long ctime = now - (Integer) inv[2] * Market.DAY;
			JSONObject apply = new JSONObject().put("applyid", db.nextId()).put("uid", demo.id)
					.put("loginame", InvestApi.mask(demo.mobile)).put("loanid", loan.getInt("loanid")).put("debtid", 0)
					.put("amount", inv[1]).put("paid", inv[1]).put("coupon", 0).put("ctime", ctime);
			apply.put("status", new String[] { "", "raising", "repaying", "", "", "", "repaid" }[stage(db, apply)]);
			db.table("applies").add(apply);
			moves.add(new Object[] { ctime, "投资" + loan.getString("title"), -((Integer) inv[1]).doubleValue() });
			for (JSONObject i : schedule(db, apply)) {
				if (i.getBoolean("paid")) {
					moves.add(new Object[] { i.getLong("due"), "回款" + loan.getString("title") + "第" + i.getInt("seqno") + "期",
							i.getDouble("principal") + i.getDouble("interest") });
				}
			}
		}
		// a paid-out withdrawal 40 days ago brings the balance to the available 50000 the demo user starts with
		double out = balance - demo.available;
		for (Object[] m : moves) {
			out += (Double) m[2];
		}
		out = round(out);
		long outTime = now - 40 * Market.DAY;
		moves.add(new Object[] { outTime, "提现", -out });
		moves.sort((x, y) -> Long.compare((Long) x[0], (Long) y[0]));
		for (Object[] m : moves) {
			balance = round(balance + (Double) m[2]);
			db.table("accountlog").add(new JSONObject().put("uid", demo.id).put("type", m[1]).put("amount", m[2])
					.put("balance", balance).put("ctime", m[0]));
			if (m[0].equals(outTime)) {
				db.table("withdrawals").add(new JSONObject().put("recid", String.valueOf(db.nextId())).put("uid", demo.id)
						.put("bankid", cmb.getString("recid")).put("amount", out).put("fee", 0).put("status", W_DONE)
						.put("ctime", outTime).put("balance", balance));
			}
		}
	}

	// --- money ---

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	private static User opened(Request req) throws Exception {
		User u = req.user();
		if (!u.opened) {
			throw new Server.Fail(1000, "请先开通第三方存管账户");
		}
		return u;
	}

	/** Free withdrawals left this month (the client's clock). */
	private static int freeLeft(Db db, User u, long time) throws Exception {
		Calendar now = cal(time);
		int used = 0;
		for (JSONObject w : db.table("withdrawals")) {
			Calendar c = cal(w.getLong("ctime"));
			if (w.getInt("uid") == u.id && w.getInt("status") != W_CANCELLED && c.get(Calendar.YEAR) == now.get(Calendar.YEAR)
					&& c.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
				used++;
			}
		}
		return Math.max(0, FREE_WITHDRAWALS - used);
	}

	/** The most the user can withdraw now: the available balance less the fee, if any. */
	private static double enable(Db db, User u, long time) throws Exception {
		return round(Math.max(0, u.available - (freeLeft(db, u, time) > 0 ? 0 : WITHDRAW_FEE)));
	}

	/** {uncollected principal, uncollected interest, interest received, amount invested} */
	private static double[] sums(Db db, User u) throws Exception {
		double[] s = new double[4];
		for (JSONObject a : applies(db, u)) {
			s[3] += a.getDouble("amount");
			List<JSONObject> plan = schedule(db, a);
			if (plan.isEmpty()) {
				s[0] += a.getDouble("amount");
			}
			for (JSONObject i : plan) {
				if (i.getBoolean("paid")) {
					s[2] += i.getDouble("interest");
				} else {
					s[0] += i.getDouble("principal");
					s[1] += i.getDouble("interest");
				}
			}
		}
		for (int i = 0; i < s.length; i++) {
			s[i] = round(s[i]);
		}
		return s;
	}

	// --- investments ---

	private static List<JSONObject> applies(Db db, User u) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : db.table("applies")) {
			if (a.optInt("uid") == u.id) {
				list.add(a);
			}
		}
		return list;
	}

	private static JSONObject apply(Request req) throws Exception {
		JSONObject a = req.db().find("applies", "applyid", req.need("applyid"));
		if (a == null || a.optInt("uid") != req.user().id) {
			throw new Server.Fail(1000, "投资记录不存在");
		}
		return a;
	}

	/** The debt transfer an investment bought, or the loan it went to. */
	private static JSONObject project(Db db, JSONObject a) {
		return a.optInt("debtid") > 0 ? db.find("debts", "debtid", a.optInt("debtid")) : loan(db, a);
	}

	private static JSONObject loan(Db db, JSONObject a) {
		JSONObject p = a.optInt("debtid") > 0 ? db.find("debts", "debtid", a.optInt("debtid")) : null;
		return db.find("loans", "loanid", p != null ? p.optInt("loanid") : a.optInt("loanid"));
	}

	/** 1 = the project still raises money (or waits to be repaid), 2 = being repaid, 6 = fully repaid. */
	private static int stage(Db db, JSONObject a) {
		if (project(db, a).optInt("state") < 3) {
			return 1;
		}
		String name = Market.STATE_NAMES[loan(db, a).optInt("state")];
		return "已还款".equals(name) ? 6 : "还款中".equals(name) ? 2 : 1;
	}

	/**
	 * The repayment schedule of an investment once its project is repaid or repaying: monthly interest from its
	 * date, the principal with the last one; an installment is paid once due (all of them when the loan is repaid).
	 */
	static List<JSONObject> schedule(Db db, JSONObject a) throws Exception {
		List<JSONObject> plan = new ArrayList<JSONObject>();
		if (stage(db, a) == 1) {
			return plan;
		}
		JSONObject loan = loan(db, a);
		JSONObject project = project(db, a);
		long now = System.currentTimeMillis() / 1000;
		boolean repaid = stage(db, a) == 6;
		// the instalments investing recorded, when it did
		for (JSONObject i : db.table("applyplan")) {
			if (i.optInt("applyid") == a.optInt("applyid")) {
				long t = i.getLong("pay_date");
				plan.add(new JSONObject().put("seqno", i.getInt("seqno")).put("due", t)
						.put("paid", repaid || i.optInt("flag") == 1 || t <= now).put("principal", i.getDouble("principal"))
						.put("interest", i.getDouble("interest")).put("title", project.getString("title"))
						.put("repay_type", loan.getString("repay_type")));
			}
		}
		if (!plan.isEmpty()) {
			return plan;
		}
		int n = a.optInt("debtid") > 0 ? Math.max(1, (project.optInt("leaveday") + 29) / 30) : loan.getInt("months");
		double amount = a.getDouble("amount");
		double interest = round(amount * Double.parseDouble(loan.getString("yrate")) / 1200);
		for (int k = 1; k <= n; k++) {
			Calendar due = cal(a.getLong("ctime"));
			due.add(Calendar.MONTH, k);
			long t = due.getTimeInMillis() / 1000;
			plan.add(new JSONObject().put("seqno", k).put("due", t).put("paid", repaid || t <= now)
					.put("principal", k == n ? amount : 0).put("interest", interest)
					.put("title", project.getString("title")).put("repay_type", loan.getString("repay_type")));
		}
		return plan;
	}

	/** Every installment of every investment of the user, by due date. */
	private static List<JSONObject> installments(Db db, User u) throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject a : applies(db, u)) {
			all.addAll(schedule(db, a));
		}
		all.sort((x, y) -> Long.compare(x.optLong("due"), y.optLong("due")));
		return all;
	}

	// --- cards ---

	private static List<JSONObject> cards(Db db, User u) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : db.table("cards")) {
			if (c.getInt("uid") == u.id && c.getBoolean("active")) {
				list.add(c);
			}
		}
		return list;
	}

	/** One of the user's bound cards. */
	private static JSONObject card(Request req, String recid) throws Exception {
		JSONObject c = req.db().find("cards", "recid", recid);
		if (c == null || c.getInt("uid") != req.user().id || !c.getBoolean("active")) {
			throw new Server.Fail(1000, "银行卡不存在");
		}
		return c;
	}

	private static JSONObject addCard(Db db, User u, JSONObject bank, String number, String mobile, int status) throws Exception {
		JSONObject c = new JSONObject().put("recid", String.valueOf(db.nextId())).put("uid", u.id).put("userid", u.id)
				.put("bankcode", bank.getString("code")).put("bankname", bank.getString("name")).put("account", number)
				.put("cardmobile", mobile).put("status", status).put("active", true).put("province", "").put("county", "")
				.put("org_code", "");
		db.table("cards").add(c);
		return c;
	}

	private static JSONObject bank(Db db, String code) {
		return db.find("banks", "code", code);
	}

	/** The bank a debit card number belongs to: 16 to 19 digits, its prefix, and its check digit. */
	private static JSONObject bankOf(Db db, String number) throws Exception {
		if (!number.matches("\\d{16,19}") || !luhn(number.substring(0, number.length() - 1)).equals(number)) {
			throw new Server.Fail(1000, "银行卡号无效，请检查");
		}
		for (JSONObject b : db.table("banks")) {
			if (number.startsWith(b.getString("bin"))) {
				return b;
			}
		}
		throw new Server.Fail(1000, "暂不支持该银行的银行卡");
	}

	/** The number with its Luhn check digit appended. */
	static String luhn(String body) {
		int sum = 0;
		for (int i = body.length() - 1, k = 0; i >= 0; i--, k++) {
			int d = body.charAt(i) - '0';
			if (k % 2 == 0) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
		}
		return body + (10 - sum % 10) % 10;
	}

	/** The bank's branches in a city: its main office there and two sub-branches. */
	private static List<JSONObject> branches(Db db, String county, String bankcode) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject city = db.find("bankcities", "id", county);
		JSONObject bank = bank(db, bankcode);
		if (city == null || bank == null) {
			return list;
		}
		String[] names = { "分行营业部", "城东支行", "城西支行" };
		for (int i = 0; i < names.length; i++) {
			list.add(new JSONObject().put("code", bankcode + county + (i + 1))
					.put("bankname", bank.getString("name") + city.getString("description") + names[i]));
		}
		return list;
	}

	private static JSONObject branch(Db db, String county, String bankcode, String code) throws Exception {
		for (JSONObject b : branches(db, county, bankcode)) {
			if (b.getString("code").equals(code)) {
				return b;
			}
		}
		return null;
	}

	// --- helpers ---

	private static Calendar cal(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		return c;
	}

	private static String date(long seconds) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(seconds * 1000));
	}
}
