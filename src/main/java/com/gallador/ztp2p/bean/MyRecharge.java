/*
 * Holds one recharge entry as Strings; only the balance getter does any work, turning the stored
 * text into MyUtils' amount format.
 */
package com.gallador.ztp2p.bean;

import com.gallador.ztp2p.utils.MyUtils;

/** Recharge record. getAvailable_amount formats the balance as MyAccount does. */
public class MyRecharge {
	private String reason;
	private String amount;
	private String ctime;
	private String available_amount;

	public String getReason() {
		return reason;
	}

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
	 * Parses on every call, so non-numeric text throws NumberFormatException and an unset value
	 * throws NullPointerException.
	 */
	public String getAvailable_amount() {
		return MyUtils.formatAmount(Double.parseDouble(available_amount));
	}

	public void setAvailable_amount(String available_amount) {
		this.available_amount = available_amount;
	}
}
