/*
 * Carries the content of one sick-leave note as plain accessor pairs: patient and diagnosis text,
 * leave-day counts, template titles, issuer details and image URLs. Only getSexCn derives
 * anything, by mapping the stored sex code to a display word.
 */
package com.rendaro.netdoctor.data;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 病假条
 */
public class SickNote implements Serializable {
    private String sickLeaveId; // 病假条id
    private String patientName; // 患者姓名
    private String patientSex; // 性别：1=男，2=女
    private String patientAge; // 年龄
    private String diagnosis; //"诊断"
    /**
     * Both day counts are ints and read 0 when unset. Nothing here keeps recomLeaveDays within
     * recomLeaveMaxDays, so values such as 10 and 7 can coexist.
     */
    private int recomLeaveDays; //"建议病假天数"
    private String titleName; //"模板类型名称"
    private String titleSubName; //"模板类型副标题名称"
    private String sectionName; //开具医生科室名称
    private String doctorName; //开具医生
    /**
     * Both image addresses are stored as given; nothing in this class loads or checks them.
     */
    private String hospitalSealUrl; //"医院公章图片地址"
    private String elecSignUrl; // 电子签名
    private String createTimeFormat; // 病假条时间
    private int recomLeaveMaxDays;

    public String getSickLeaveId() {
        return sickLeaveId;
    }

    public void setSickLeaveId(String sickLeaveId) {
        this.sickLeaveId = sickLeaveId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientSex() {
        return patientSex;
    }

    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public int getRecomLeaveDays() {
        return recomLeaveDays;
    }

    public void setRecomLeaveDays(int recomLeaveDays) {
        this.recomLeaveDays = recomLeaveDays;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getTitleSubName() {
        return titleSubName;
    }

    public void setTitleSubName(String titleSubName) {
        this.titleSubName = titleSubName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getHospitalSealUrl() {
        return hospitalSealUrl;
    }

    public void setHospitalSealUrl(String hospitalSealUrl) {
        this.hospitalSealUrl = hospitalSealUrl;
    }

    public String getElecSignUrl() {
        return elecSignUrl;
    }

    public void setElecSignUrl(String elecSignUrl) {
        this.elecSignUrl = elecSignUrl;
    }

    public String getCreateTimeFormat() {
        return createTimeFormat;
    }

    public void setCreateTimeFormat(String createTimeFormat) {
        this.createTimeFormat = createTimeFormat;
    }

    public int getRecomLeaveMaxDays() {
        return recomLeaveMaxDays;
    }

    public void setRecomLeaveMaxDays(int recomLeaveMaxDays) {
        this.recomLeaveMaxDays = recomLeaveMaxDays;
    }

    /**
     * Returns 女 only for exactly "2". The values "1", null, empty and any other value such as "3"
     * all give 男. The isEmpty test runs first, so equals is never called on a null patientSex.
     */
    public String getSexCn() {
        return TextUtils.isEmpty(patientSex) ? "男" : patientSex.equals("1") ? "男" : patientSex.equals("2") ? "女" : "男";
    }
}
