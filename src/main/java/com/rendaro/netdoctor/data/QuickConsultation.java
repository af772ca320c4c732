/*
 * Holds a quick-consultation listing: two count strings plus a list of per-consultation entries.
 * The outer class implements Serializable, while the nested entry class implements NoProguard.
 * Every member is a plain field with a getter and setter, and nothing here parses, validates or
 * defaults a value.
 */
package com.rendaro.netdoctor.data;

import com.rendaro.netdoctor.NoProguard;

import java.io.Serializable;
import java.util.List;

public class QuickConsultation implements Serializable {

    /**
     * Both counts are kept as the strings that were set, so convert them before doing arithmetic
     * or numeric comparison.
     */
    private String myRapidConsultNum;
    private String rapidConsultNum;
    /**
     * Starts null; no empty list is created, so check for null before iterating.
     */
    private List<QuickConsultListBean> list;

    public String getMyRapidConsultNum() {
        return myRapidConsultNum;
    }

    public void setMyRapidConsultNum(String myRapidConsultNum) {
        this.myRapidConsultNum = myRapidConsultNum;
    }

    public String getRapidConsultNum() {
        return rapidConsultNum;
    }

    public void setRapidConsultNum(String rapidConsultNum) {
        this.rapidConsultNum = rapidConsultNum;
    }

    public List<QuickConsultListBean> getList() {
        return list;
    }

    public void setList(List<QuickConsultListBean> list) {
        this.list = list;
    }

    /**
     * One consultation row. Several values come in pairs, a raw form and a Cn-suffixed form:
     * status/statusCn, askTime/askTimeCn and sex/sexCn. The class never derives one from the
     * other, so both must be set for the pair to agree, and a changed status leaves statusCn as it
     * was.
     */
    public static class QuickConsultListBean implements NoProguard {

        private String consultId;
        private String doctorId;
        private String askContent;
        private String status;
        private String askTime;
        private String sex;
        private String age;
        private String patientName;
        private String dutyImage;
        private String bizId;
        private String statusCn;
        private String askTimeCn;
        private String sexCn;
        /**
         * Stored as an opaque string; nothing in this class reads or interprets it.
         */
        private String blackFlag;

        public String getConsultId() {
            return consultId;
        }

        public void setConsultId(String consultId) {
            this.consultId = consultId;
        }

        public String getDoctorId() {
            return doctorId;
        }

        public void setDoctorId(String doctorId) {
            this.doctorId = doctorId;
        }

        public String getAskContent() {
            return askContent;
        }

        public void setAskContent(String askContent) {
            this.askContent = askContent;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getAskTime() {
            return askTime;
        }

        public void setAskTime(String askTime) {
            this.askTime = askTime;
        }

        /**
         * Returns the raw sex value unmapped. Unlike PendingRetinue.getSex, no display word is
         * produced here; that text lives only in sexCn.
         */
        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getPatientName() {
            return patientName;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }

        public String getDutyImage() {
            return dutyImage;
        }

        public void setDutyImage(String dutyImage) {
            this.dutyImage = dutyImage;
        }

        public String getBizId() {
            return bizId;
        }

        public void setBizId(String bizId) {
            this.bizId = bizId;
        }

        public String getStatusCn() {
            return statusCn;
        }

        public void setStatusCn(String statusCn) {
            this.statusCn = statusCn;
        }

        public String getAskTimeCn() {
            return askTimeCn;
        }

        public void setAskTimeCn(String askTimeCn) {
            this.askTimeCn = askTimeCn;
        }

        public String getSexCn() {
            return sexCn;
        }

        public void setSexCn(String sexCn) {
            this.sexCn = sexCn;
        }

        public String getBlackFlag() {
            return blackFlag;
        }

        public void setBlackFlag(String blackFlag) {
            this.blackFlag = blackFlag;
        }
    }
}
