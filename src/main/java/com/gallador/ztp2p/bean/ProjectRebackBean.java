/*
 * Holds one repayment schedule row of an investment: sequence number, flag code and name,
 * interest, pay date and principal, all as Strings.
 */
package com.gallador.ztp2p.bean;

/** Repayment schedule row of one investment. */
public class ProjectRebackBean {
	private String seqno;
	/**
	 * flag and flagname are set separately; nothing here keeps them consistent.
	 */
	private String flag;
	private String flagname;
	/**
	 * Interest and principal are separate Strings and no total is kept.
	 */
	private String interest;
	private String pay_date;
	private String principal;

	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getFlagname() {
		return flagname;
	}

	public void setFlagname(String flagname) {
		this.flagname = flagname;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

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
}
