/*
 * Holds one account record entirely as strings, with a getter and setter for each field. Setters
 * store values without checks and most getters return the stored text. getAvailable_amount instead
 * converts and formats on every read, so available_amount must hold numeric text before that
 * getter is called.
 */
package com.gallador.ztp2p.bean;

import com.gallador.ztp2p.utils.MyUtils;

public class MyAccount {
    public String recid;
    public String amount;
    public String available_amount;
    public String account;
    public String discount;
    public String reason;
    public String ctime; 
    public String opername;
    
    public String getRecid() {
		return recid;
	}
	public void setRecid(String recid) {
		this.recid = recid;
	}
	/**
	 * Returns amount exactly as stored, with no parsing or formatting, unlike getAvailable_amount.
	 */
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	/**
	 * Parses as a double before formatting, so "12345678.91" keeps its cents. A null field throws
	 * NullPointerException and a non-numeric one throws NumberFormatException.
	 */
	public String getAvailable_amount() {
		return MyUtils.formatAmount(Double.parseDouble(available_amount));
	}
	public void setAvailable_amount(String available_amount) {
		this.available_amount = available_amount;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	public String getOpername() {
		return opername;
	}
	public void setOpername(String opername) {
		this.opername = opername;
	}

 }
