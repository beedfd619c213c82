package com.gallador.ztp2p.bean;

/**
 * Plain field holder with no accessors. Money and rate values are doubles here, unlike
 * InvestTrBean, which keeps them as strings and formats them in its getters.
 */
public class InvestDirDetailBean {
	public int				loanid;	//  	"ID"
	public double			amount;	//		"金额"
	public String			title;//			"标题"
	public String			description;//		"简介"
	public String			target;//			"投资标的"
	public String			period;//			"锁定期"
	public String			repay_type;//			"还款方式"
	public int				repay_type_id;//			"还款方式ID"
	public String			assure_name;//			"担保机构"
	public String			assure_user;
	public double			rate;//			"利率"
	public double			mrate;//			"月利率"
	public double			yrate;//			"年化利率"
	public double			collected;//		"已募集金额"
	public double			completion;//			"完成度"
	public int				status;//			"标的状态"
	public String			ename; //标识
	public String			sdate; //起息日
	public String			edate; //结息日
	public String			contract_no;//			"合同编号"
	public String			publish_time;//			"发表时间"
	public String			collect_stime;//			"募集开始时间"
	public String			downtime;//			"下架时间"
	public String			collect_etime;//			"募集结束时间"
	public int				listorder;//			"排序"
	public String			purpose;//			"还款用途"
	public int				loantype_id;//	  "贷款类型ID"
	public String			loantype;//			"贷款类型"
	public int				ctime;//			"发布时间"
	public String			seotitle;//			"SEO标题"
	public String			seokeywords;//		"SEO关键词"
	public String			seodescription; //	"SEO简介"
	public int				purpose_id;//			"资金用途ID"
	public String			pic_path;
    public String collect_stimeshow;
    public String speroid;
    public String state_name;
    public int state;
    /**
     * A String here, but an int in InvestBeanMain and RecommendBean.
     */
    public String leaveday;
}
