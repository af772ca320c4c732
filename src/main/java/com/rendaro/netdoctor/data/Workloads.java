/*
 * Carries workload and consultation counts as strings, one private field per figure with a plain
 * getter and setter. No method here parses, sums or checks them. It implements NoProguard.
 */
package com.rendaro.netdoctor.data;

import com.rendaro.netdoctor.NoProguard;

public class Workloads implements NoProguard {

    /** 网络问诊 */
    private String netInterrogations;
    /** 视频问诊 */
    private String videoInterrogations;
    /** 会诊总数 */
    private String consultationCount;
    /** 总工作量 */
    private String totalWorkloads;
    /** 未读消息数 */
    private String unReadMessages;
    /** 团队总工作量 */
    private String totalTeamWorkloads;
    /** 急速会诊数 */
    private String rapidConsultNum;
    /** 急速会诊字体颜色 */
    private String rapidConsultIsRed;
    /** 总会诊数 */
    private String totalCounslts;
    /** 被会诊数 */
    private String askedConsultNum;
    /** 发起会诊数 */
    private String askConsultNum;

    /**
     * Returns the stored string unchanged; null until setRapidConsultNum runs.
     */
    public String getRapidConsultNum() {
        return rapidConsultNum;
    }

    public void setRapidConsultNum(String rapidConsultNum) {
        this.rapidConsultNum = rapidConsultNum;
    }

    /**
     * Accessor names differ from the field here: getRapidCounsltIsRed and setRapidCounsltIsRed
     * read and write rapidConsultIsRed, so code that maps by accessor name sees a different
     * property name than code that maps by field.
     */
    public String getRapidCounsltIsRed() {
        return rapidConsultIsRed;
    }

    public void setRapidCounsltIsRed(String rapidConsultIsRed) {
        this.rapidConsultIsRed = rapidConsultIsRed;
    }

    public String getTotalCounslts() {
        return totalCounslts;
    }

    public void setTotalCounslts(String totalCounslts) {
        this.totalCounslts = totalCounslts;
    }

    /**
     * getAskedCounslts and setAskedCounslts read and write askedConsultNum, not a field of their
     * own name.
     */
    public String getAskedCounslts() {
        return askedConsultNum;
    }

    public void setAskedCounslts(String askedConsultNum) {
        this.askedConsultNum = askedConsultNum;
    }

    /**
     * Likewise, these read and write askConsultNum.
     */
    public String getAskCounslts() {
        return askConsultNum;
    }

    public void setAskCounslts(String askConsultNum) {
        this.askConsultNum = askConsultNum;
    }

    public String getNetInterrogations() {
        return netInterrogations;
    }

    public void setNetInterrogations(String netInterrogations) {
        this.netInterrogations = netInterrogations;
    }

    public String getVideoInterrogations() {
        return videoInterrogations;
    }

    public void setVideoInterrogations(String videoInterrogations) {
        this.videoInterrogations = videoInterrogations;
    }

    public String getConsultationCount() {
        return consultationCount;
    }

    public void setConsultationCount(String consultationCount) {
        this.consultationCount = consultationCount;
    }

    /**
     * totalWorkloads is stored as given and is not computed from the other counts here.
     */
    public String getTotalWorkloads() {
        return totalWorkloads;
    }

    public void setTotalWorkloads(String totalWorkloads) {
        this.totalWorkloads = totalWorkloads;
    }

    public String getUnReadMessages() {
        return unReadMessages;
    }

    public void setUnReadMessages(String unReadMessages) {
        this.unReadMessages = unReadMessages;
    }

    /**
     * The team total is kept apart from totalWorkloads; neither is derived from the other in this
     * class.
     */
    public String getTotalTeamWorkloads() {
        return totalTeamWorkloads;
    }

    public void setTotalTeamWorkloads(String totalTeamWorkloads) {
        this.totalTeamWorkloads = totalTeamWorkloads;
    }

}
