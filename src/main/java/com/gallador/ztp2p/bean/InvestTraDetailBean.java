/*
 * Holds the detail of one listing as public fields, each with a getter and setter, and contains no
 * logic: every getter returns its field as stored and every setter assigns without checks. Unlike
 * InvestTrBean, money and rate values here are doubles, so nothing is parsed on read and nothing
 * here formats them. Its field set and field types match InvestDirDetailBean, which exposes the
 * same data through public fields only.
 */
package com.gallador.ztp2p.bean;

public class InvestTraDetailBean {
	/**
	 * loanid is an int that reads as 0 until setLoanid is called, so an unfilled bean cannot be
	 * told from one whose ID is 0.
	 */
	public int				loanid;	//  	"ID"
	/**
	 * amount and collected are doubles that read as 0.0 when unset, with no parsing step that can
	 * throw. InvestTrBean instead keeps both as strings that GetAvailable parses.
	 */
	public double			amount;	//		"金额"
	public String			title;//			"标题"
	public String			description;//		"简介"
	public String			target;//			"投资标的"
	public String			period;//			"锁定期"
    /**
     * speroid and period are separate fields carrying the same comment; each has its own accessors
     * and neither setter updates the other.
     */
    public String			speroid;//			"锁定期"
	public String			repay_type;//			"还款方式"
	public int				repay_type_id;//			"还款方式ID"
	public String			assure_name;//			"担保机构"
	public String			assure_user;
	/**
	 * rate, mrate and yrate are returned as raw doubles, whereas InvestTrBean and RecommendBean
	 * run yrate through MyUtils.FormatRateStr in their getters.
	 */
	public double			rate;//			"利率"
	public double			mrate;//			"月利率"
	public double			yrate;//			"年化利率"
	public double			collected;//		"已募集金额"
	/**
	 * An unset completion reads as 0.0, the same as a value explicitly set to zero.
	 */
	public double			completion;//			"完成度"
	/**
	 * status and state are two independent int fields; setting one does not change the other, and
	 * both default to 0.
	 */
	public int				status;//			"标的状态"
	public String			ename; //标识
	public String			sdate; //起息日
	public String			edate; //结息日
	public String			contract_no;//			"合同编号"
	public String			publish_time;//			"发表时间"
	public String			collect_stime;//			"募集开始时间"
	/**
	 * downtime is text here, while InvestTrBean stores it as an int.
	 */
	public String			downtime;//			"下架时间"
	public String			collect_etime;//			"募集结束时间"
	public int				listorder;//			"排序"
	public String			purpose;//			"还款用途"
	public int				loantype_id;//	  "贷款类型ID"
	public String			loantype;//			"贷款类型"
	/**
	 * ctime is an int, while publish_time and the other times in this class are strings.
	 */
	public int				ctime;//			"发布时间"
	public String			seotitle;//			"SEO标题"
	public String			seokeywords;//		"SEO关键词"
	public String			seodescription; //	"SEO简介"
	public int				purpose_id;//			"资金用途ID"
	public String			pic_path;
	/**
	 * leaveday is a String here, unlike the int leaveday of InvestBeanMain and RecommendBean.
	 */
	public String			leaveday;
    /**
     * collect_stimeshow is kept apart from collect_stime; writing one leaves the other unchanged.
     */
    public String collect_stimeshow;
    public int state;
    public String state_name;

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

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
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

	public double getYrate() {
		return yrate;
	}

	public void setYrate(double yrate) {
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

	public double getCollected() {
		return collected;
	}

	public void setCollected(double collected) {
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

	public int getListorder() {
		return listorder;
	}

	public void setListorder(int listorder) {
		this.listorder = listorder;
	}

	public int getCtime() {
		return ctime;
	}

	public void setCtime(int ctime) {
		this.ctime = ctime;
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
}
