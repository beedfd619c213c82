/*
 * Holds one received payment: total amount, its principal and interest parts, the title and the
 * pay date, all as Strings.
 */
package com.gallador.ztp2p.bean;

/** Principal and interest received record. */
public class MyPrinInte {
	/**
	 * Not computed from principal and interest here, so the three values hold whatever was set.
	 */
	private String amount;
	private String principal;
	private String interest;
	private String title;
	private String pay_date;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPay_date() {
		return pay_date;
	}

	public void setPay_date(String pay_date) {
		this.pay_date = pay_date;
	}
}
