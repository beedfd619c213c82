/*
 * Holds one investment still being repaid: title, yearly rate as a double, period, repayment type,
 * amount, amount paid, amount awaiting payment and application id.
 */
package com.gallador.ztp2p.bean;

/** Investment being repaid. */
public class RebackingBean {
	private String title;
	private double yrate;
	private String period;
	private String repay_type;
	private String amount;
	/**
	 * payed and waitpay are independent Strings; this class does not check that they add up to
	 * amount.
	 */
	private String payed;
	private String waitpay;
	private String applyid;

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

	public String getPayed() {
		return payed;
	}

	public void setPayed(String payed) {
		this.payed = payed;
	}

	public String getWaitpay() {
		return waitpay;
	}

	public void setWaitpay(String waitpay) {
		this.waitpay = waitpay;
	}

	public String getApplyid() {
		return applyid;
	}

	public void setApplyid(String applyid) {
		this.applyid = applyid;
	}
}
