/*
 * Carries one card record, with fields such as bankname and account, as public fields plus getters
 * and setters that read and write them unchanged, so direct field access and the accessors always
 * agree.
 */
package com.gallador.ztp2p.bean;

public class BandCard {
	public String recid;
	public String bankname;
	public String disaccount;
	public String account;
	public String logo;
	public String cardmobile;
	public String bankstatus;

	public String getCardmobile() {
		return cardmobile;
	}

	public void setCardmobile(String cardmobile) {
		this.cardmobile = cardmobile;
	}

	/**
	 * status is an int held apart from the String bankstatus; the two are independent, and neither
	 * setter touches the other. It sits between accessor pairs but is an ordinary field like the
	 * rest.
	 */
	public int status;

	public String getRecid() {
		return recid;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getDisaccount() {
		return disaccount;
	}

	public void setDisaccount(String disaccount) {
		this.disaccount = disaccount;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getBankstatus() {
		return bankstatus;
	}

	public void setBankstatus(String bankstatus) {
		this.bankstatus = bankstatus;
	}
}
