/*
 * Plain holder for one points record, with every value, points included, kept as a String.
 */
package com.gallador.ztp2p.bean;

/** Points record. */
public class Integratebean {
	private String ctime;
	private String opername;
	/**
	 * A String, so any arithmetic on points needs parsing by the caller.
	 */
	private String points;
	private String reason;
	private String recid;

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

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}
}
