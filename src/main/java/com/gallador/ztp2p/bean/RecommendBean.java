/*
 * Holds one recommended listing as public fields, each with a getter and setter. getYrate is the
 * only getter that alters its value, by passing the stored string through MyUtils.FormatRateStr.
 * amount, collected, rate and mrate are doubles returned as stored. Setters assign without checks,
 * and unset numeric fields read as 0 or 0.0.
 */
package com.gallador.ztp2p.bean;

import com.gallador.ztp2p.utils.MyUtils;

public class RecommendBean {
	/**
	 * loanid and debtid are both ints, and each reads as 0 until its setter runs.
	 */
	public int				loanid;		//		标的ID
	public int				debtid;		//		债权ID
	/**
	 * loantype_id is a String here, while the detail beans and InvestTrBean hold it as an int.
	 */
	public String			loantype_id;//标的类型
	public String 			ctime;
	/**
	 * state is an int with state_name as its text, and loanstatus and debtstatus are further
	 * separate strings; none of the setters keeps these in step with each other.
	 */
	public int				state;		//		状态
	public String			state_name; //   		状态说明
	public String			collect_stime;//		募集开始时间
	/**
	 * amount and collected are doubles returned as stored, whereas InvestTrBean keeps both as text
	 * and parses them when computing what remains.
	 */
	public double			amount;		//		标的总额
	public double			collected;	//		已募集金额
	public String			yrate;		//		年化收益
	public String			title;		//		标的标题
	public String			repay_type;	//		还款方式
	public String			period;		//		投资锁定期
	public String			publish_time;//		发表时间
	public String			collect_etime;//		募集结束时间
	/**
	 * leaveday and countdown are ints that default to 0, which reads the same as a real zero;
	 * InvestTrBean and the detail beans keep leaveday as a String.
	 */
	public int				leaveday;
	public String			loanstatus;
	public String			debtstatus;
	public String			speroid;
	public double			rate;
	public double			mrate;
	/**
	 * downtime is a String here but an int in InvestTrBean.
	 */
	public String			downtime;
	public String			collect_stimeshow;
    public int				countdown;
    public double	completion;

    public int getLeaveday() {
        return leaveday;
    }

    public void setLeaveday(int leaveday) {
        this.leaveday = leaveday;
    }

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public String getDebtstatus() {
        return debtstatus;
    }

    public void setDebtstatus(String debtstatus) {
        this.debtstatus = debtstatus;
    }

    public String getLoanstatus() {
        return loanstatus;
    }

    public void setLoanstatus(String loanstatus) {
        this.loanstatus = loanstatus;
    }

    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRepay_type() {
		return repay_type;
	}

	public void setRepay_type(String repay_type) {
		this.repay_type = repay_type;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getLoantype_id() {
		return loantype_id;
	}

	public void setLoantype_id(String loantype_id) {
		this.loantype_id = loantype_id;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getCollect_stime() {
		return collect_stime;
	}

	public void setCollect_stime(String collect_stime) {
		this.collect_stime = collect_stime;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getCollect_etime() {
		return collect_etime;
	}

	public void setCollect_etime(String collect_etime) {
		this.collect_etime = collect_etime;
	}

	public int getLoanid() {
		return loanid;
	}

	public void setLoanid(int loanid) {
		this.loanid = loanid;
	}

	public String getSperoid() {
		return speroid;
	}

	public void setSperoid(String speroid) {
		this.speroid = speroid;
	}

	public int getDebtid() {
		return debtid;
	}

	public void setDebtid(int debtid) {
		this.debtid = debtid;
	}

	public double getCompletion() {
		return completion;
	}

	public void setCompletion(double completion) {
		this.completion = completion;
	}

	public String getDowntime() {
		return downtime;
	}

	public void setDowntime(String downtime) {
		this.downtime = downtime;
	}

	public String getCollect_stimeshow() {
		return collect_stimeshow;
	}

	public void setCollect_stimeshow(String collect_stimeshow) {
		this.collect_stimeshow = collect_stimeshow;
	}

	public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    /**
     * Formatting happens on each read and leaves yrate unchanged, so code reading the public field
     * gets the raw text.
     */
    public String getYrate() {
        return MyUtils.FormatRateStr(yrate);
    }

    public void setYrate(String yrate) {
        this.yrate = yrate;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public double getMrate() {
        return mrate;
    }

    public void setMrate(double mrate) {
        this.mrate = mrate;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getCollected() {
        return collected;
    }

    public void setCollected(double collected) {
        this.collected = collected;
    }
}
