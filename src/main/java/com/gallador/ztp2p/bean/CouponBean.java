/*
 * Carries one coupon record as public fields with matching getters and setters, so values can be
 * read or written either way and always agree. No accessor converts or checks anything; each one
 * returns or stores the field exactly as given.
 */
package com.gallador.ztp2p.bean;

public class CouponBean {
	public String amount;
	public String couponname;
	/**
	 * statusname is a separate String from the int status; setting one leaves the other unchanged.
	 */
	public String statusname;
	public String edate;
	public String description;
	public String recid;
	public String typename;
	public String ymate;
	public String sdate;
	public String limitusecash;
	public String ctime;
	/**
	 * coupontype and status are the only int fields. amount, edate, sdate, limitusecash and ctime
	 * are kept as Strings, stored as received, with no parsing in this class.
	 */
	public int coupontype;

	public int status;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCouponname() {
		return couponname;
	}

	public void setCouponname(String couponname) {
		this.couponname = couponname;
	}

	public String getStatusname() {
		return statusname;
	}

	public void setStatusname(String statusname) {
		this.statusname = statusname;
	}

	public String getEdate() {
		return edate;
	}

	public void setEdate(String edate) {
		this.edate = edate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRecid() {
		return recid;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getYmate() {
		return ymate;
	}

	public void setYmate(String ymate) {
		this.ymate = ymate;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public String getLimitusecash() {
		return limitusecash;
	}

	public void setLimitusecash(String limitusecash) {
		this.limitusecash = limitusecash;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public int getCoupontype() {
		return coupontype;
	}

	public void setCoupontype(int coupontype) {
		this.coupontype = coupontype;
	}
}
