/*
 * Carries one investment entry as public fields with paired getters and setters. Setters store
 * whatever they are given without checks. Every getter returns its field unchanged except getYrate
 * and getAmount, which run the stored string through MyUtils on each read. Because the fields are
 * public, code that reads yrate or amount directly sees the raw stored text, not the formatted
 * form.
 */
package com.gallador.ztp2p.bean;

import com.gallador.ztp2p.utils.MyUtils;

public class InvestBeanMain {
    public int		loanid;
    public int		debtid;             //债权id
    public String	title;
    public String	repay_type;			//还款类型
    public String	yrate;				//年化收益
    public String	amount;				//投资金额
    public String	speroid;			//投资期限
    public String	state_name;		    //还款状态
    public int state;
    /**
     * leaveday and countdown are ints, so an entry whose setter was never called reads as 0, which
     * cannot be told apart from a real zero.
     */
    public int leaveday;
    public int countdown;
    public String downtime;
    public double completion;
    public String stimeShow;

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

    public String getDowntime() {
        return downtime;
    }

    public void setDowntime(String downtime) {
        this.downtime = downtime;
    }

    public String getStimeShow() {
        return stimeShow;
    }

    public void setStimeShow(String stimeShow) {
        this.stimeShow = stimeShow;
    }

    public int getLoanid() {
        return loanid;
    }

    public void setLoanid(int loanid) {
        this.loanid = loanid;
    }

    public int getDebtid() {
        return debtid;
    }

    public void setDebtid(int debtid) {
        this.debtid = debtid;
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

    /**
     * Formatting happens on read, not in setYrate, so the field keeps its original text and each
     * call formats it again; a null yrate is passed to MyUtils.FormatRateStr as is.
     */
    public String getYrate() {
        return MyUtils.FormatRateStr(yrate);
    }

    public void setYrate(String yrate) {
        this.yrate = yrate;
    }

    /**
     * Works like getYrate but through MyUtils.FormatAmountStr; the public amount field gives the
     * unformatted value.
     */
    public String getAmount() {
        return MyUtils.FormatAmountStr(amount);
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSperoid() {
        return speroid;
    }

    public void setSperoid(String speroid) {
        this.speroid = speroid;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public double getCompletion() {
        return completion;
    }

    public void setCompletion(double completion) {
        this.completion = completion;
    }
}
