/*
 * Plain holder for one message with its title, body, type, flag and times, all kept as Strings and
 * reached through getters and setters.
 */
package com.gallador.ztp2p.bean;

/** Message record. */
public class MessageBean {
	private String ctime;
	/**
	 * flag and flag_name are set independently; nothing here keeps a code and its name consistent.
	 */
	private String flag;
	private String flag_name;
	private String msginfo;
	private String msgtitle;
	/**
	 * Likewise msgtype and type_name are separate values set on their own.
	 */
	private String msgtype;
	/**
	 * mtime is a field apart from ctime; each holds only what was set.
	 */
	private String mtime;
	private String recid;
	private String type_name;

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setFlag_name(String flag_name) {
		this.flag_name = flag_name;
	}

	public void setMsginfo(String msginfo) {
		this.msginfo = msginfo;
	}

	public String getMsgtitle() {
		return msgtitle;
	}

	public void setMsgtitle(String msgtitle) {
		this.msgtitle = msgtitle;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public void setMtime(String mtime) {
		this.mtime = mtime;
	}

	public String getRecid() {
		return recid;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
}
