/*
 * Holds one announcement as Strings: id, title, category, thumbnail, description and publish time.
 */
package com.gallador.ztp2p.bean;

/** Announcement. */
public class NewsBean {
	/**
	 * NewsDetailActivity requests an announcement by a "recid" extra.
	 */
	private String recid;
	private String title;
	private String catname;
	private String thumb;
	private String description;
	/**
	 * Kept as received; NewsDetailActivity formats its own ptime with RSAUtils.formatTime.
	 */
	private String ptime;

	public String getRecid() {
		return recid;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPtime() {
		return ptime;
	}

	public void setPtime(String ptime) {
		this.ptime = ptime;
	}
}
