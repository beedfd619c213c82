// Part of the stand-in for the lending platform's HTTP server (see Server.java).
package com.gallador.ztp2p.server;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The catalogue of direct loans (table "loans") and debt transfers (table "debts"), the project types (table
 * "types") and the other investors' records of the seeded amounts (table "applies", see InvestApi).
 * States: 1 upcoming, 2 bidding, 3 bidding ended (full), 4 repaying, 5 repaid; a transfer is 1, 2, 3 or 5.
 */
public class Market implements Server.Area {
	static final String[] STATE_NAMES = { "", "即将开标", "投标中", "投标结束", "还款中", "已还款" };
	static final String[] TYPES = { "", "信用贷", "车贷", "房贷" };
	static final long DAY = 86400;

	@Override
	public void register(Server server) {
	}

	@Override
	public void seed(Db db) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		for (int t = 1; t < TYPES.length; t++) {
			db.table("types").add(new JSONObject().put("recid", t).put("loan_type", TYPES[t]));
		}
		// {title, type recid, amount, collected, yrate, months, state, seconds until it opens (negative: opened then)}
		Object[][] loans = { { "新手专享第1期", 1, 50000, 12000, "12.0", 1, 2, 0 },
				{ "车贷宝第8期", 2, 200000, 86000, "10.5", 6, 2, 0 },
				{ "房贷通第3期", 3, 500000, 0, "9.8", 12, 1, 1800 },
				{ "经营贷第5期", 1, 300000, 0, "11.0", 3, 1, 7200 },
				{ "车贷宝第6期", 2, 100000, 100000, "10.0", 6, 4, -40 * DAY },
				{ "房贷通第1期", 3, 400000, 400000, "9.5", 12, 5, -400 * DAY },
				{ "车贷宝第9期", 2, 150000, 30000, "10.8", 6, 2, -DAY },
				{ "经营贷第6期", 1, 80000, 80000, "11.5", 3, 3, -3 * DAY },
				{ "房贷通第4期", 3, 600000, 250000, "9.9", 12, 2, -2 * DAY },
				{ "信用贷第2期", 1, 60000, 5000, "12.5", 2, 2, -DAY },
				{ "车贷宝第7期", 2, 120000, 120000, "10.2", 6, 4, -70 * DAY },
				{ "经营贷第4期", 1, 200000, 200000, "11.2", 3, 5, -120 * DAY } };
		int[] ids = new int[loans.length];
		for (int i = 0; i < loans.length; i++) {
			Object[] l = loans[i];
			int id = ids[i] = db.nextId();
			long stime = now + ((Number) l[7]).longValue();
			double amount = (Integer) l[2];
			JSONObject loan = new JSONObject().put("loanid", id).put("debtid", 0).put("title", l[0]).put("type", l[1])
					.put("amount", amount).put("collected", (double) (Integer) l[3]).put("yrate", l[4])
					.put("months", l[5]).put("speroid", l[5] + "个月").put("state", l[6]).put("stime", stime)
					// raising lasts 7 days from the opening, interest runs from the day after
					.put("etime", stime + 7 * DAY).put("sdate", date(stime + 8 * DAY, 0))
					.put("edate", date(stime + 8 * DAY, (Integer) l[5])).put("repay_type_id", 1)
					.put("repay_type", "按月付息到期还本").put("beginner", i == 0).put("min", 100)
					.put("max", i == 0 ? 10000 : Math.min(amount, 100000)).put("packet", i == 3 ? 0 : 1)
					.put("detail", "## 借款用途\n" + l[0] + "的借款用于" + TYPES[(Integer) l[1]] + "周转。\n\n## 还款来源\n借款人的经营收入与工资收入。")
					.put("risk", "## 风险控制\n借款人已通过实名、征信与收入审核。")
					.put("assure", "## 担保措施\n担保公司对本息承担连带保证责任。")
					.put("entername", "联合融资担保有限公司");
			db.table("loans").add(loan);
			seedRecords(db, loan, 0, "amount");
		}
		// {loan index, transferred amount, collected, state, days left, discount %}
		Object[][] debts = { { 4, 20000, 5000, 2, 150, 98.5 }, { 4, 10000, 10000, 3, 120, 99.0 },
				{ 10, 30000, 0, 2, 110, 98.0 }, { 5, 15000, 15000, 5, 0, 99.0 }, { 11, 8000, 8000, 5, 0, 100.0 },
				{ 10, 12000, 2000, 2, 100, 99.5 }, { 4, 5000, 0, 1, 140, 99.0 }, { 10, 6000, 6000, 3, 90, 98.8 },
				{ 4, 9000, 1000, 2, 130, 99.2 } };
		for (int i = 0; i < debts.length; i++) {
			Object[] d = debts[i];
			JSONObject loan = db.find("loans", "loanid", ids[(Integer) d[0]]);
			JSONObject debt = new JSONObject().put("debtid", db.nextId()).put("loanid", loan.get("loanid"))
					.put("title", loan.getString("title") + "转让" + (i + 1)).put("type", loan.get("type"))
					.put("amount", (double) (Integer) d[1]).put("collected", (double) (Integer) d[2])
					.put("yrate", loan.get("yrate")).put("state", d[3]).put("leaveday", d[4])
					.put("speroid", d[4] + "天").put("stime", now + ((Integer) d[3] == 1 ? 600 : -DAY))
					.put("discount", d[5]).put("repay_type_id", 1).put("repay_type", loan.get("repay_type"))
					.put("min", 100).put("max", (double) (Integer) d[1]).put("packet", 1);
			db.table("debts").add(debt);
			seedRecords(db, debt, debt.getInt("debtid"), "applyamount");
		}
	}

	/** Other investors' records making up a seeded project's collected amount. */
	private static void seedRecords(Db db, JSONObject p, int debtid, String key) throws Exception {
		double left = p.getDouble("collected");
		long ctime = p.getLong("stime") + 3600;
		String[] names = { "139****2211", "186****5302", "135****7789" };
		for (int n = 0; left > 0; n++) {
			double amount = left > 20000 && n < 2 ? Math.floor(left / 2) : left;
			left -= amount;
			db.table("applies").add(new JSONObject().put("applyid", db.nextId()).put("uid", 0)
					.put("loginame", names[n % names.length]).put("loanid", p.getInt("loanid")).put("debtid", debtid)
					.put("amount", amount).put("paid", amount).put("status", "raising").put("ctime", ctime + n * 600));
		}
	}

	/** "YYYY-MM-DD" of the day at these Unix seconds, months later. */
	static String date(long seconds, int months) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(at(seconds, months) * 1000));
	}

	/** Unix seconds of the moment months after these Unix seconds. */
	static long at(long seconds, int months) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		c.add(Calendar.MONTH, months);
		return c.getTimeInMillis() / 1000;
	}

	/** Seconds until the project opens, 0 once it is open. */
	static int downtime(JSONObject p) {
		return (int) Math.max(0, p.optLong("stime") - System.currentTimeMillis() / 1000);
	}

	/** The state now: an upcoming project whose opening time has come is bidding. */
	static int state(JSONObject p) {
		int state = p.optInt("state");
		return state == 1 && downtime(p) == 0 ? 2 : state;
	}

	/** The instalments of a loan for an amount: {pay date (Unix seconds), principal, interest}, interest monthly, principal at the end. */
	static List<double[]> plan(JSONObject loan, double amount) throws Exception {
		List<double[]> plan = new ArrayList<double[]>();
		int months = loan.getInt("months");
		long start = new SimpleDateFormat("yyyy-MM-dd").parse(loan.getString("sdate")).getTime() / 1000;
		double interest = Math.round(amount * Double.parseDouble(loan.getString("yrate")) / 12) / 100.0;
		for (int m = 1; m <= months; m++) {
			plan.add(new double[] { at(start, m), m == months ? amount : 0, interest });
		}
		return plan;
	}

	/** A number as the client parses it from a string: no ".0" on whole amounts. */
	static String num(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(Math.round(value * 100) / 100.0);
	}

	/** A project as the lists and the home tab show it. */
	static JSONObject item(JSONObject p) throws Exception {
		String opens = new SimpleDateFormat("MM月dd日 HH:mm开标").format(new Date(p.getLong("stime") * 1000));
		int state = state(p);
		// the lists colour states 1 to 4 only: a repaid project is coloured as a repaying one, named 已还款
		return new JSONObject().put("loanid", p.getInt("loanid")).put("debtid", p.getInt("debtid"))
				.put("title", p.getString("title")).put("debttitle", p.getString("title"))
				.put("repay_type", p.getString("repay_type")).put("amount", p.getDouble("amount"))
				.put("yrate", p.getString("yrate")).put("speroid", p.getString("speroid"))
				.put("collected", p.getDouble("collected")).put("state", Math.min(state, 4))
				.put("state_name", STATE_NAMES[state])
				.put("completion", (int) (p.getDouble("collected") * 100 / p.getDouble("amount")))
				.put("downtime", String.valueOf(downtime(p))).put("collect_stimeshow", opens)
				.put("publish_timeshow", opens).put("leaveday", p.optInt("leaveday"));
	}
}
