/*
 * Holds one withdrawal entry: amount, time, balance after it, bank name and account, status code
 * and name, title and id, all set as Strings. The balance getter is the only one that transforms
 * its value, passing it through MyUtils.formatAmount.
 */
package com.gallador.ztp2p.bean;

import com.gallador.ztp2p.utils.MyUtils;

/** Withdrawal record. getAvailable_amount formats the balance as MyAccount does. */
public class MyWithdrawal {
	private String reason;
	private String amount;
	private String ctime;
	private String available_amount;
	private String bankname;
	private String bankaccount;
	/**
	 * status and status_name are set separately; this class does not derive one from the other.
	 */
	private String status;
	private String title;
	private String status_name;
	private String recid;

	public void setReason(String reason) {
		this.reason = reason;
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

	/**
	 * Double.parseDouble runs on each call; a null balance throws NullPointerException and
	 * non-numeric text throws NumberFormatException, so set the balance before reading it.
	 */
	public String getAvailable_amount() {
		return MyUtils.formatAmount(Double.parseDouble(available_amount));
	}

	public void setAvailable_amount(String available_amount) {
		this.available_amount = available_amount;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getBankaccount() {
		return bankaccount;
	}

	public void setBankaccount(String bankaccount) {
		this.bankaccount = bankaccount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatus_name() {
		return status_name;
	}

	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}

	public String getRecid() {
		return recid;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}
}
