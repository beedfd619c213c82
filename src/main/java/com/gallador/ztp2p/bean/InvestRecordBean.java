/*
 * Plain holder for one investment entry: investor login name, amount and creation time, each kept
 * as the received String.
 */
package com.gallador.ztp2p.bean;

/** Investment record of a loan or debt. */
public class InvestRecordBean {
	private String loginame;
	/**
	 * Stored unformatted; no getter here formats it.
	 */
	private String amount;
	private String ctime;

	public String getLoginame() {
		return loginame;
	}

	public void setLoginame(String loginame) {
		this.loginame = loginame;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
}
