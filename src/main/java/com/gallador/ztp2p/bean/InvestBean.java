/*
 * Holds one loan listing as public fields with getters and setters, plus three nested holder
 * types. Most getters return the field unchanged. getAmount and getYrate pass the stored strings
 * through MyUtils formatting, getAmoutPure returns the unformatted amount, and GetAvailable parses
 * amount and collected as doubles and formats their difference. Because the fields are public,
 * code that writes them directly and code that uses the setters see the same values. AssureData,
 * Packet and Exdata are inner rather than static classes, so each instance needs an enclosing
 * InvestBean.
 */
package com.gallador.ztp2p.bean;

import com.gallador.ztp2p.utils.MyUtils;

public class InvestBean {

    /**
     * Stored as a double, unlike amount and collected, which are kept as text and parsed only
     * inside GetAvailable.
     */
    public double completion;

    public String leaveday;

    public int loanid;

    public String title;

    public String target;

    /**
     * Raw text. getAmount returns it formatted, getAmoutPure returns it as stored, and
     * GetAvailable parses it with Double.parseDouble, so it must hold a number when that method is
     * called.
     */
    public String amount;

    public String period;

    public String speroid;

    public String rate;

    public String mrate;

    /**
     * Stored raw; only the getter applies MyUtils.FormatRateStr, so reading the field directly and
     * calling getYrate can give different strings.
     */
    public String yrate;

    public String description;

    /**
     * repay_type_id, purpose_id and loantype_id are ints kept beside their String counterparts;
     * the bean does nothing to keep each pair consistent.
     */
    public int repay_type_id;

    public String repay_type;

    public int purpose_id;

    public String purpose;

    public int loantype_id;

    public String loantype;

    /**
     * Text that GetAvailable subtracts from amount; null or non-numeric text makes that call
     * throw.
     */
    public String collected;

    public int status;

    public String assure_user;

    public String assure_name;

    public String sdate;

    public String edate;

    public String contract_no;

    public String publish_time;

    public String collect_stime;

    public String collect_etime;

    public int listorder;

    /**
     * Held as an int, unlike most fields here, which are Strings.
     */
    public int ctime;

    //----------------------------------------------------------------------------------------------//
    // Detail
    public String seotitle;
    public String seokeywords;
    public String seodescription;
    public String pic_path;


    public String ename;
    /**
     * Apart from state, this is the only non-String field in the detail group.
     */
    public int downtime;
    public String collect_stimeshow;
    /**
     * state and state_name are separate fields; setting one does not update the other, and neither
     * is tied to the earlier int status.
     */
    public int state;
    public String state_name;

    /**
     * Parses both fields, subtracts, and formats the result. For example, amount "100000" and
     * collected "25000.5" give 74999.5, passed on as "74999.5". There is no clamping, so collected
     * above amount yields a negative string. A null field throws NullPointerException, and
     * non-numeric text throws NumberFormatException.
     */
    public String GetAvailable() {
        Double _total = Double.parseDouble(amount);
        Double _collected = Double.parseDouble(collected);
        // Binary doubles carry rounding error: "0.3" minus "0.1" gives 0.19999999999999998, and
        // that full text is what reaches the formatter.
        Double _avaiable = _total - _collected;

        // Double.toString switches to E notation from 10^7 upward, so a difference of exactly
        // 10000000 reaches FormatAmountStr as "1.0E7".
        return MyUtils.FormatAmountStr(_avaiable.toString());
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
     * Returns formatted text rather than the stored field, so a value read here and passed to
     * setAmount is not the original; use getAmoutPure for the raw value.
     */
    public String getAmount() {
        return MyUtils.FormatAmountStr(amount);
    }

    /**
     * The only accessor that returns amount exactly as stored.
     */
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
     * Formatted, like getAmount; the raw yrate is reachable only through the public field.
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




    /**
     * An inner (non-static) class, so it can only be created as outerInstance.new AssureData(),
     * and each instance keeps a reference to its InvestBean. All six fields are Strings with plain
     * accessors.
     */
    public class AssureData {


        public String entername;
        public String loan_detail_info;
        public String risk_info;
        public String assure_info;
        public String assure_type;
        public String description;

        public String getEntername() {
            return entername;
        }

        public void setEntername(String entername) {
            this.entername = entername;
        }

        public String getLoan_detail_info() {
            return loan_detail_info;
        }

        public void setLoan_detail_info(String loan_detail_info) {
            this.loan_detail_info = loan_detail_info;
        }

        public String getRisk_info() {
            return risk_info;
        }

        public void setRisk_info(String risk_info) {
            this.risk_info = risk_info;
        }

        public String getAssure_info() {
            return assure_info;
        }

        public void setAssure_info(String assure_info) {
            this.assure_info = assure_info;
        }

        public String getAssure_type() {
            return assure_type;
        }

        public void setAssure_type(String assure_type) {
            this.assure_type = assure_type;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    /**
     * Also an inner class; both fields are ints, and the setters apply no range checks.
     */
    public class Packet {

        public int rate;
        public int packet;

        public int getRate() {
            return rate;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public int getPacket() {
            return packet;
        }

        public void setPacket(int packet) {
            this.packet = packet;
        }
    }


    /**
     * An inner class like the other two, with five int fields and seven String fields stored
     * without validation or cross-field checks.
     */
    public class Exdata {

        public int usepacket;
        public int useedebt;
        public int uselimit;
        public int showinvest;
        public int showrepay;
        public String assurance;
        public String subdes;
        public String packdes;
        public String debtdes;
        public String limitdes;
        public String investdes;
        public String repaydes;

        public int getUsepacket() {
            return usepacket;
        }

        public void setUsepacket(int usepacket) {
            this.usepacket = usepacket;
        }

        public int getUseedebt() {
            return useedebt;
        }

        public void setUseedebt(int useedebt) {
            this.useedebt = useedebt;
        }

        public int getUselimit() {
            return uselimit;
        }

        public void setUselimit(int uselimit) {
            this.uselimit = uselimit;
        }


        public int getShowinvest() {
            return showinvest;
        }

        public void setShowinvest(int showinvest) {
            this.showinvest = showinvest;
        }

        public int getShowrepay() {
            return showrepay;
        }

        public void setShowrepay(int showrepay) {
            this.showrepay = showrepay;
        }

        public String getAssurance() {
            return assurance;
        }

        public void setAssurance(String assurance) {
            this.assurance = assurance;
        }

        public String getSubdes() {
            return subdes;
        }

        public void setSubdes(String subdes) {
            this.subdes = subdes;
        }

        public String getPackdes() {
            return packdes;
        }

        public void setPackdes(String packdes) {
            this.packdes = packdes;
        }

        public String getDebtdes() {
            return debtdes;
        }

        public void setDebtdes(String debtdes) {
            this.debtdes = debtdes;
        }

        public String getLimitdes() {
            return limitdes;
        }

        public void setLimitdes(String limitdes) {
            this.limitdes = limitdes;
        }

        public String getInvestdes() {
            return investdes;
        }

        public void setInvestdes(String investdes) {
            this.investdes = investdes;
        }

        public String getRepaydes() {
            return repaydes;
        }

        public void setRepaydes(String repaydes) {
            this.repaydes = repaydes;
        }
    }

}
