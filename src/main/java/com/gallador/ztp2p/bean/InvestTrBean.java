/*
 * Holds one listing with loan fields and debt fields side by side, nearly all kept as strings,
 * including money and rates. Several getters do more than return a field: getAmount and getYrate
 * pass the stored text through MyUtils formatting, while GetAvailable and GetAvailableWithnoSuffix
 * parse amount and collected as doubles and return their difference. getAmoutPure returns the raw
 * amount string. Setters store values without checks, so the two parsing methods depend on amount
 * and collected having first been set to numeric text.
 */
package com.gallador.ztp2p.bean;

import com.gallador.ztp2p.utils.MyUtils;

public class InvestTrBean {
	public int				loanid;	//  	"ID"
	/**
	 * Kept as text; GetAvailable and GetAvailableWithnoSuffix parse it with Double.parseDouble, so
	 * a null value throws NullPointerException and non-numeric text throws NumberFormatException.
	 */
	public String			amount;	//		"金额"
	public String			title;//			"标题"
	public String			description;//		"简介"
	public String			target;//			"投资标的"
	public String			period;//			"锁定期"
    public String			speroid;//			"锁定期"
	public String			repay_type;//			"还款方式"
	public int				repay_type_id;//			"还款方式ID"
	public String			assure_name;//			"担保机构"
	public String			assure_user;
	public String			rate;//			"利率"
	public String			mrate;//			"月利率"
	public String			yrate;//			"年化利率"
	/**
	 * Parsed the same way as amount by the two availability methods, while getCollected returns it
	 * raw with no formatting.
	 */
	public String			collected;//		"已募集金额"
	public int				status;//			"标的状态"
	public String			ename; //标识
	public String			sdate; //起息日
	public String			edate; //结息日
	public String			contract_no;//			"合同编号"
	public String			publish_time;//			"发表时间"
	public String			collect_stime;//			"募集开始时间"

	public String			collect_etime;//			"募集结束时间"
	public String			purpose;//			"还款用途"
	public int				purpose_id;//			"资金用途ID"
	public int				loantype_id;//	  "贷款类型ID"
	public String			loantype;//			"贷款类型"
	public String			seotitle;//			"SEO标题"
	public String			seokeywords;//		"SEO关键词"
	public String			seodescription; //	"SEO简介"
	public String			pic_path;
	
	public String			discount;
	/**
	 * debtid is a String here, while InvestBeanMain and RecommendBean hold it as an int.
	 */
	public String			debtid;
	public String			debt_collected;
	public String			ptime;
	public String			debttitle;
	/**
	 * completion is a double while the other amounts in this bean are strings, so it is neither
	 * parsed nor formatted here.
	 */
	public double			completion;//			"完成度"
	/**
	 * leaveday is a String here but an int in InvestBeanMain and RecommendBean.
	 */
	public String			leaveday;
	/**
	 * publish_timeshow and collect_stimeshow are fields separate from publish_time and
	 * collect_stime; setting one leaves the other as it was.
	 */
	public String			publish_timeshow;
	
    public String          collect_stimeshow;
    /**
     * downtime is an int here but a String in InvestBeanMain, InvestTraDetailBean and
     * RecommendBean, so values moved between these beans need converting.
     */
    public int    downtime;
    public int    state;
    public String    state_name;
	
	public String getPublish_timeshow() {
		return publish_timeshow;
	}

	public void setPublish_timeshow(String publish_timeshow) {
		this.publish_timeshow = publish_timeshow;
	}

	/**
	 * Subtracts collected from amount and hands the Double.toString form of the difference to
	 * MyUtils.FormatAmountStr, so for amount "10000" and collected "2500" the formatter receives
	 * "7500.0". Nothing stops the difference from going negative: amount "100" with collected
	 * "150" produces "-50.0" before formatting.
	 */
	public String GetAvailable()
    {
        Double _total = Double.parseDouble(amount);
        Double _collected = Double.parseDouble(collected);
        Double _avaiable = _total - _collected;

        return  MyUtils.FormatAmountStr(_avaiable.toString());
    }
    
    /**
     * Returns the same difference as GetAvailable but as bare Double.toString text. That text ends
     * in ".0" for whole numbers and switches to scientific notation from ten million upward, so
     * "20000000" minus "8000000" yields "1.2E7". Binary doubles can also leave long tails: "0.3"
     * minus "0.1" yields "0.19999999999999998".
     */
    public String GetAvailableWithnoSuffix()
    {
        Double _total = Double.parseDouble(amount);
        Double _collected = Double.parseDouble(collected);
        Double _avaiable = _total - _collected;

        return  _avaiable.toString();
    }


	public int getLoanid() {
		return loanid;
	}

	public void setLoanid(int loanid) {
		this.loanid = loanid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Formats on each read through MyUtils.FormatAmountStr and leaves the field untouched;
	 * getAmoutPure reads the same field unformatted.
	 */
	public String getAmount() {
		return MyUtils.FormatAmountStr(amount);
	}

    public String getAmoutPure() {
        return amount;
    }

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

    public String getSperoid() {
        return speroid;
    }

    public void setSperoid(String speroid) {
        this.speroid = speroid;
    }

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getMrate() {
		return mrate;
	}

	public void setMrate(String mrate) {
		this.mrate = mrate;
	}

	/**
	 * The stored yrate stays raw; each call passes it to MyUtils.FormatRateStr, including when it
	 * is null.
	 */
	public String getYrate() {
		return MyUtils.FormatRateStr(yrate);
	}

	public void setYrate(String yrate) {
		this.yrate = yrate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getRepay_type_id() {
		return repay_type_id;
	}

	public void setRepay_type_id(int repay_type_id) {
		this.repay_type_id = repay_type_id;
	}

	public String getRepay_type() {
		return repay_type;
	}

	public void setRepay_type(String repay_type) {
		this.repay_type = repay_type;
	}

	public int getPurpose_id() {
		return purpose_id;
	}

	public void setPurpose_id(int purpose_id) {
		this.purpose_id = purpose_id;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public int getLoantype_id() {
		return loantype_id;
	}

	public void setLoantype_id(int loantype_id) {
		this.loantype_id = loantype_id;
	}

	public String getLoantype() {
		return loantype;
	}

	public void setLoantype(String loantype) {
		this.loantype = loantype;
	}

	public String getCollected() {
		return collected;
	}

	public void setCollected(String collected) {
		this.collected = collected;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAssure_user() {
		return assure_user;
	}

	public void setAssure_user(String assure_user) {
		this.assure_user = assure_user;
	}

	public String getAssure_name() {
		return assure_name;
	}

	public void setAssure_name(String assure_name) {
		this.assure_name = assure_name;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public String getEdate() {
		return edate;
	}

	public void setEdate(String edate) {
		this.edate = edate;
	}

	public String getContract_no() {
		return contract_no;
	}

	public void setContract_no(String contract_no) {
		this.contract_no = contract_no;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getCollect_stime() {
		return collect_stime;
	}

	public void setCollect_stime(String collect_stime) {
		this.collect_stime = collect_stime;
	}

	public String getCollect_etime() {
		return collect_etime;
	}

	public void setCollect_etime(String collect_etime) {
		this.collect_etime = collect_etime;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getDebt_collected() {
		return debt_collected;
	}

	public void setDebt_collected(String debt_collected) {
		this.debt_collected = debt_collected;
	}

	public String getDebtid() {
		return debtid;
	}

	public void setDebtid(String debtid) {
		this.debtid = debtid;
	}

	public String getPtime() {
		return ptime;
	}

	public void setPtime(String ptime) {
		this.ptime = ptime;
	}

	public String getDebttitle() {
		return debttitle;
	}

	public void setDebttitle(String debttitle) {
		this.debttitle = debttitle;
	}

	public double getCompletion() {
		return completion;
	}

	public void setCompletion(double completion) {
		this.completion = completion;
	}

	public String getLeaveday() {
		return leaveday;
	}

	public void setLeaveday(String leaveday) {
		this.leaveday = leaveday;
	}

	public String getSeotitle() {
		return seotitle;
	}

	public void setSeotitle(String seotitle) {
		this.seotitle = seotitle;
	}

	public String getSeokeywords() {
		return seokeywords;
	}

	public void setSeokeywords(String seokeywords) {
		this.seokeywords = seokeywords;
	}

	public String getSeodescription() {
		return seodescription;
	}

	public void setSeodescription(String seodescription) {
		this.seodescription = seodescription;
	}

	public String getPic_path() {
		return pic_path;
	}

	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

    public int getDowntime() {
        return downtime;
    }

    public void setDowntime(int downtime) {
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
}
