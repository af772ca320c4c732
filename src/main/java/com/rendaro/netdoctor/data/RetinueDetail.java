/*
 * Holds a follow-up patient's id, the last health log update time and the medical record count,
 * all kept as strings.
 */
package com.rendaro.netdoctor.data;

/**
 * 随诊详情：健康日志更新时间与电子病历数
 */
public class RetinueDetail {
    private String patientId;
    private String noteUpdateTime;
    private String EMRNum;

    public String getPatientId() {
        return patientId;
    }

    public String getNoteUpdateTime() {
        return noteUpdateTime;
    }

    public String getEMRNum() {
        return EMRNum;
    }
}
