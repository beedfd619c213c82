/*
 * Holds one row of a loan's repayment plan, with pay date, principal, interest and status name
 * each kept as a String.
 */
package com.gallador.ztp2p.bean;

/** Repayment plan row of a loan. */
public class RepayPlanBean {
	private String pay_date;
	private String principal;
	private String interest;
	/**
	 * Only the display name of the status is kept, with no status code beside it.
	 */
	private String flag_name;

	public String getPay_date() {
		return pay_date;
	}

	public void setPay_date(String pay_date) {
		this.pay_date = pay_date;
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

	public String getFlag_name() {
		return flag_name;
	}

	public void setFlag_name(String flag_name) {
		this.flag_name = flag_name;
	}
}
