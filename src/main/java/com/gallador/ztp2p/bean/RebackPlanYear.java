/*
 * Holds one month's totals in the yearly repayment calendar as doubles (total, amount, principal,
 * interest and unpaid) plus the moments, year and month Strings. Month describes one instalment of
 * that month: state and flag codes, flag name, repayment type, due and paid dates, and principal
 * and interest. Month is an inner class, so each instance needs an enclosing RebackPlanYear.
 */
package com.gallador.ztp2p.bean;

/** One month's row of the yearly repayment calendar; Month is one instalment of that month. */
public class RebackPlanYear {
	/**
	 * total, amount and unpay each come from their own setter; none is derived from principal and
	 * interest here.
	 */
	private double total;
	private double amount;
	private double principal;
	private double interest;
	private double unpay;
	private String moments;
	private String year;
	/**
	 * This String holds the row's month value and is unrelated to the Month inner class.
	 */
	private String month;

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setPrincipal(double principal) {
		this.principal = principal;
	}

	public void setInterest(double interest) {
		this.interest = interest;
	}

	public double getUnpay() {
		return unpay;
	}

	public void setUnpay(double unpay) {
		this.unpay = unpay;
	}

	public String getMoments() {
		return moments;
	}

	public void setMoments(String moments) {
		this.moments = moments;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	/**
	 * Created as plan.new Month(); the outer row keeps no list of its Month entries.
	 */
	public class Month {
		private int state;
		private String title;
		private String flag_name;
		private int flag;
		private String repay_type;
		/**
		 * pay_date and payed_date are separate values, so one instalment can carry both a due date
		 * and a paid date.
		 */
		private String pay_date;
		private String payed_date;
		private double principal;
		private double interest;

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getFlag_name() {
			return flag_name;
		}

		public void setFlag_name(String flag_name) {
			this.flag_name = flag_name;
		}

		public int getFlag() {
			return flag;
		}

		public void setFlag(int flag) {
			this.flag = flag;
		}

		public String getRepay_type() {
			return repay_type;
		}

		public void setRepay_type(String repay_type) {
			this.repay_type = repay_type;
		}

		public void setPay_date(String pay_date) {
			this.pay_date = pay_date;
		}

		public String getPayed_date() {
			return payed_date;
		}

		public void setPayed_date(String payed_date) {
			this.payed_date = payed_date;
		}

		public double getPrincipal() {
			return principal;
		}

		public void setPrincipal(double principal) {
			this.principal = principal;
		}

		public double getInterest() {
			return interest;
		}

		public void setInterest(double interest) {
			this.interest = interest;
		}
	}
}
