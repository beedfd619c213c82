/*
 * Holds one process log row of an investment, with type, amount, time and notes each kept as the
 * received String.
 */
package com.gallador.ztp2p.bean;

/** Process log row of one investment. */
public class ProjectProcessBean {
	/**
	 * Stored as given; no mapping to a label is made here.
	 */
	private String type;
	private String amount;
	private String ctime;
	private String notes;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}
