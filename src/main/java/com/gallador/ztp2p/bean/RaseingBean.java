/*
 * Holds one investment still raising: title, yearly rate, period, repayment type, amount and cash.
 */
package com.gallador.ztp2p.bean;

/** Investment still raising. */
public class RaseingBean {
	private String title;
	/**
	 * yrate is a double while every other field is a String, so the rate is held numerically and
	 * the rest as text.
	 */
	private double yrate;
	private String period;
	private String repay_type;
	private String amount;
	/**
	 * cash is stored apart from amount; nothing here relates the two.
	 */
	private String cash;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getYrate() {
		return yrate;
	}

	public void setYrate(double yrate) {
		this.yrate = yrate;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getRepay_type() {
		return repay_type;
	}

	public void setRepay_type(String repay_type) {
		this.repay_type = repay_type;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCash() {
		return cash;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}
}
