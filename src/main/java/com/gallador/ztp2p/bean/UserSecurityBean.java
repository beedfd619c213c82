/*
 * Holds the user's security items as eight inner classes. Seven share the same field, state,
 * fdata, oper and desc values, and Safe has only field, state and fdata. The outer class has no
 * fields of its own. Each inner class is non-static, so its instances are created through an
 * enclosing UserSecurityBean.
 */
package com.gallador.ztp2p.bean;

/** Security settings of the user: one inner class per item, and the overall level. */
public class UserSecurityBean {

	/**
	 * Mobiles takes all five values through setters; reading goes through getState and getFdata.
	 */
	public class Mobiles {
		private String field;
		private String state;
		private String fdata;
		private String oper;
		private String desc;

		public void setField(String field) {
			this.field = field;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getFdata() {
			return fdata;
		}

		public void setFdata(String fdata) {
			this.fdata = fdata;
		}

		public void setOper(String oper) {
			this.oper = oper;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
	}

	/**
	 * Xingye has the same five values as Mobiles, but only state can be read back.
	 */
	public class Xingye {
		private String field;
		private String state;
		private String fdata;
		private String oper;
		private String desc;

		public void setField(String field) {
			this.field = field;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public void setFdata(String fdata) {
			this.fdata = fdata;
		}

		public void setOper(String oper) {
			this.oper = oper;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
	}

	/**
	 * Email mirrors Mobiles: all five values are settable, and state and fdata are readable.
	 */
	public class Email {
		private String field;
		private String state;
		private String fdata;
		private String oper;
		private String desc;

		public void setField(String field) {
			this.field = field;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getFdata() {
			return fdata;
		}

		public void setFdata(String fdata) {
			this.fdata = fdata;
		}

		public void setOper(String oper) {
			this.oper = oper;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
	}

	/**
	 * Contacts has the same shape as Email, with state and fdata readable.
	 */
	public class Contacts {
		private String field;
		private String state;
		private String fdata;
		private String oper;
		private String desc;

		public void setField(String field) {
			this.field = field;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getFdata() {
			return fdata;
		}

		public void setFdata(String fdata) {
			this.fdata = fdata;
		}

		public void setOper(String oper) {
			this.oper = oper;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
	}

	/**
	 * Address has the same shape as Email, with state and fdata readable.
	 */
	public class Address {
		private String field;
		private String state;
		private String fdata;
		private String oper;
		private String desc;

		public void setField(String field) {
			this.field = field;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getFdata() {
			return fdata;
		}

		public void setFdata(String fdata) {
			this.fdata = fdata;
		}

		public void setOper(String oper) {
			this.oper = oper;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
	}

	/**
	 * Passwd reads back only state, like Xingye.
	 */
	public class Passwd {
		private String field;
		private String state;
		private String fdata;
		private String oper;
		private String desc;

		public void setField(String field) {
			this.field = field;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public void setFdata(String fdata) {
			this.fdata = fdata;
		}

		public void setOper(String oper) {
			this.oper = oper;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
	}

	/**
	 * Paypasswd likewise reads back only state.
	 */
	public class Paypasswd {
		private String field;
		private String state;
		private String fdata;
		private String oper;
		private String desc;

		public void setField(String field) {
			this.field = field;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public void setFdata(String fdata) {
			this.fdata = fdata;
		}

		public void setOper(String oper) {
			this.oper = oper;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
	}

	/**
	 * Safe keeps just field, state and fdata, with no oper or desc, and reads back state and
	 * fdata.
	 */
	public class Safe {
		private String field;
		private String state;
		private String fdata;

		public void setField(String field) {
			this.field = field;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getFdata() {
			return fdata;
		}

		public void setFdata(String fdata) {
			this.fdata = fdata;
		}
	}
}
