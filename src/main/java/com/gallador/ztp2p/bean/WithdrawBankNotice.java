/*
 * Holds one bank card row of the withdrawal notice, with id and status as ints and bank name,
 * account and quoat as Strings.
 */
package com.gallador.ztp2p.bean;

/** Bank card row of the withdrawal notice table. */
public class WithdrawBankNotice {
	private int recid;
	/**
	 * An int, unlike MyWithdrawal's String status, so it compares without parsing.
	 */
	private int status;
	private String bankname;
	private String account;
	private String quoat;

	public void setRecid(int recid) {
		this.recid = recid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getQuoat() {
		return quoat;
	}

	public void setQuoat(String quoat) {
		this.quoat = quoat;
	}
}
