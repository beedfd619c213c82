/*
 * Estimates the interest earned on an amount at a monthly rate between two "yyyy-mm-dd" dates, for
 * repayment types 1 to 5. getMonthNum counts the whole months between the dates, getMonthDay
 * counts the days left after those months, and DateDiff counts the days between two dates.
 * GetDateStr formats a millisecond time, shifted by some days, as a date string. An unknown type
 * yields 0.
 */
package com.gallador.ztp2p.utils;

import java.sql.Date;

/**
 * 预期收益计算工具类
 *
 */
public class ExpectedRevenueUtil {
	public static double comInter(int type, double amount, double mrate, String stime, String etime) {
		double pay = 0;
		int month_num = getMonthNum(stime, etime);
		int dtime = getMonthDay(stime, etime);
		// 按月还款，每期还款利息，到期还本
		if (1 == type) {
			// Example: 10000 at 0.01 over 3 months gives 300.
			pay = amount * mrate * month_num;
		}
		// 等额本息还款方式
		else if (2 == type) {

			if (month_num <= 0) {
				// Shorter than a whole month: interest is prorated over a 30-day month.
				pay = amount * mrate * dtime / 30;
			} else {
				// Annuity formula: the monthly payment times the number of months, minus the
				// principal.
				pay = amount * mrate * Math.pow(1 + mrate, month_num) / (Math.pow(1 + mrate, month_num) - 1) * month_num - amount;

			}

		}
		// 等额本金还款方式
		else if (3 == type) {
			// Equal principal: the balance falls linearly, so interest is charged on an average of
			// (n + 1) / 2 monthly principals.
			pay = (month_num + 1) * amount * mrate / 2;
		}
		else if (4 == type) {
			pay = (month_num + 1) * amount * mrate / 2;
		} else if (5 == type) {
			// Whole months at the monthly rate plus the leftover days prorated over 30 days.
			pay = amount * mrate * month_num + amount * mrate * dtime / 30;
		}
		return pay;

	}

	/**
	 * Each date becomes year*12+month, and the end loses one month when its day is earlier than
	 * the start day. Example: 2020-01-31 to 2020-03-15 gives 2 - 1 = 1. The absolute value makes
	 * the order of the dates irrelevant.
	 */
	public static int getMonthNum(String Date1, String Date2) {
		int resultTime = 0;
		// 获得两个日期的差距多少个月
		String[] date1 = Date1.split("-");
		String[] date2 = Date2.split("-");

		int Date2_num = Integer.parseInt(date2[0]) * 12 + Integer.parseInt(date2[1]);

		if (Integer.parseInt(date1[2]) > Integer.parseInt(date2[2])) {
			Date2_num -= 1;
		}
		int Date1_num = Integer.parseInt(date1[0]) * 12 + Integer.parseInt(date1[1]);

		resultTime = Math.abs(Date2_num - Date1_num);
		return resultTime;
	}

	public static int getMonthDay(String Date1, String Date2) {
		// 获取整月之后剩余的天数
		int n = getMonthNum(Date1, Date2);
		int yy, mm, dd;
		String[] s = Date1.split("-");

		yy = Integer.parseInt(s[0]);
		mm = Integer.parseInt(s[1]) - 1;
		dd = Integer.parseInt(s[2]);
		Date dt = new Date(yy, mm, dd);
		// Moves the start date forward by the whole months; an overflowing day rolls into the
		// following month.
		dt.setMonth(dt.getMonth() + n);

		// If the day rolled over (Jan 31 plus one month lands in March), day 0 of that month
		// clamps the date to the last day of the intended month.
		if (dt.getYear() * 12 + dt.getMonth() > yy * 12 + mm + n) {
			dt = new Date(dt.getYear(), dt.getMonth(), 0);
		}
		int year = dt.getYear();
		int month = dt.getMonth() + 1;
		int days = dt.getDate();

		return DateDiff(year + "-" + month + "-" + days, Date2);
	}

	public static int DateDiff(String startTime, String endTime) {

		String[] startTimes = startTime.split("-");
		String[] endTimes = endTime.split("-");
		Date sTime;
		Date eTime;
		// The months in the strings are 1-based; java.sql.Date takes 0-based months.
		sTime = new java.sql.Date(Integer.parseInt(startTimes[0]), Integer.parseInt(startTimes[1]) - 1, Integer.parseInt(startTimes[2]));
		eTime = new java.sql.Date(Integer.parseInt(endTimes[0]), Integer.parseInt(endTimes[1]) - 1, Integer.parseInt(endTimes[2]));

		// 一天的毫秒数
		long divNum = 1000 * 60 * 60 * 24;
		// Divides the millisecond difference by one day and truncates; the result is negative when
		// the end comes before the start.
		return (int) ((eTime.getTime() - sTime.getTime()) / divNum);
	}

	public static String GetDateStr(long sdate, int AddDayCount) {
		String d;
		Date dd = new Date(sdate);
		// setDate normalizes overflow, so adding days can move the month or year forward.
		dd.setDate(dd.getDate() + AddDayCount);
		int y = dd.getYear() + 1900;
		// Month and day are zero-padded to two digits, giving "yyyy-MM-dd".
		String m = (dd.getMonth() + 1 < 10 ? "0" + (dd.getMonth() + 1) : dd.getMonth() + 1) + "";
		d = (dd.getDate() < 10 ? "0" + dd.getDate() : dd.getDate()) + "";

		return y + "-" + m + "-" + d;
	}
}
