/*
 * Report record with an id, owner id, check item and several timestamps. Each is a plain string
 * with a getter and setter, and there is no logic.
 */
package com.rendaro.netdoctor.data;

public class Report {
    private String id;
    private String userId;
    private String checkProject;
    /**
     * Times come in two shapes. createTime and checkDateTime hold raw values, while the
     * Cn-suffixed fields hold separately supplied display text. Nothing here converts between
     * them, so createTime and createTimeCn can disagree if only one is set. The sampling and
     * report times exist only in their Cn form. All fields start null.
     */
    private String createTime;
    private String checkDateTime;
    private String samplingTimeCn;
    private String reportTimeCn;
    private String createTimeCn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCheckProject() {
        return checkProject;
    }

    public void setCheckProject(String checkProject) {
        this.checkProject = checkProject;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCheckDateTime() {
        return checkDateTime;
    }

    public void setCheckDateTime(String checkDateTime) {
        this.checkDateTime = checkDateTime;
    }

    public String getSamplingTimeCn() {
        return samplingTimeCn;
    }

    public void setSamplingTimeCn(String samplingTimeCn) {
        this.samplingTimeCn = samplingTimeCn;
    }

    public String getReportTimeCn() {
        return reportTimeCn;
    }

    public void setReportTimeCn(String reportTimeCn) {
        this.reportTimeCn = reportTimeCn;
    }

    public String getCreateTimeCn() {
        return createTimeCn;
    }


    public void setCreateTimeCn(String createTimeCn) {
        this.createTimeCn = createTimeCn;
    }

}
