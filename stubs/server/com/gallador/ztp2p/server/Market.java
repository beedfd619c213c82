package com.gallador.ztp2p.server;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The catalogue of direct loans (table "loans") and debt transfers (table "debts"). */
public class Market implements Server.Area {
	static final String[] STATE_NAMES = { "", "即将开标", "投标中", "还款中", "已还款" };

	@Override
	public void register(Server server) {
	}

	@Override
	public void seed(Db db) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// {title, type recid, amount, collected, yrate, months, state, seconds until it opens}
		Object[][] loans = { { "新手专享第1期", 1, 50000, 12000, "12.0", 1, 2, 0 },
				{ "车贷宝第8期", 2, 200000, 86000, "10.5", 6, 2, 0 },
				{ "房贷通第3期", 3, 500000, 0, "9.8", 12, 1, 1800 },
				{ "经营贷第5期", 1, 300000, 0, "11.0", 3, 1, 7200 },
				{ "车贷宝第6期", 2, 100000, 100000, "10.0", 6, 3, 0 },
				{ "房贷通第1期", 3, 400000, 400000, "9.5", 12, 4, 0 } };
		int[] ids = new int[loans.length];
		for (int i = 0; i < loans.length; i++) {
			Object[] l = loans[i];
			int id = ids[i] = db.nextId();
			db.table("loans").add(new JSONObject().put("loanid", id).put("debtid", 0).put("title", l[0]).put("type", l[1])
					.put("amount", l[2]).put("collected", l[3]).put("yrate", l[4]).put("months", l[5])
					.put("speroid", l[5] + "个月").put("state", l[6]).put("stime", now + (Integer) l[7])
					.put("repay_type_id", 1).put("repay_type", "按月付息到期还本").put("beginner", i == 0));
		}
		// {loan index, transferred amount, collected, state, days left}
		Object[][] debts = { { 4, 20000, 5000, 2, 150 }, { 4, 10000, 10000, 4, 120 }, { 5, 30000, 0, 2, 300 } };
		for (Object[] d : debts) {
			JSONObject loan = db.find("loans", "loanid", ids[(Integer) d[0]]);
			db.table("debts").add(new JSONObject().put("debtid", db.nextId()).put("loanid", loan.get("loanid"))
					.put("title", loan.getString("title") + "转让").put("type", loan.get("type")).put("amount", d[1])
					.put("collected", d[2]).put("yrate", loan.get("yrate")).put("state", d[3]).put("leaveday", d[4])
					.put("speroid", d[4] + "天").put("stime", now).put("repay_type_id", 1)
					.put("repay_type", loan.get("repay_type")));
		}
	}

	/** Seconds until the project opens, 0 once it is open. */
	static int downtime(JSONObject p) {
		return (int) Math.max(0, p.optLong("stime") - System.currentTimeMillis() / 1000);
	}

	/** A project as the lists and the home tab show it. */
	static JSONObject item(JSONObject p) throws Exception {
		String opens = new SimpleDateFormat("MM月dd日 HH:mm开标").format(new Date(p.getLong("stime") * 1000));
		return new JSONObject().put("loanid", p.getInt("loanid")).put("debtid", p.getInt("debtid"))
				.put("title", p.getString("title")).put("debttitle", p.getString("title"))
				.put("repay_type", p.getString("repay_type")).put("amount", p.getDouble("amount"))
				.put("yrate", p.getString("yrate")).put("speroid", p.getString("speroid"))
				.put("collected", p.getDouble("collected")).put("state", p.getInt("state"))
				.put("state_name", STATE_NAMES[p.getInt("state")])
				.put("completion", (int) (p.getDouble("collected") * 100 / p.getDouble("amount")))
				.put("downtime", String.valueOf(downtime(p))).put("collect_stimeshow", opens)
				.put("publish_timeshow", opens).put("leaveday", p.optInt("leaveday"));
	}
}
