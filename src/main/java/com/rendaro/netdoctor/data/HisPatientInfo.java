/*
 * Pairs one patient's basic facts with a list of record entries, each ListBean tagged by a report
 * type string. ListBean maps that type to a bundled drawable through getImageResId and turns a
 * missing red-flag count into "0". The type constants and the @Type annotation keep the allowed
 * type strings in one place, and PatientInfo holds id, name, sex text and age as plain strings.
 */
package com.rendaro.netdoctor.data;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringDef;
import android.text.TextUtils;

import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 病历资料 PatientInfo
 */
public class HisPatientInfo {
    private PatientInfo patientInfo;
    private List<ListBean> list;

    public PatientInfo getPatientInfo() {
        return patientInfo;
    }

    public void setPatientInfo(PatientInfo patientInfo) {
        this.patientInfo = patientInfo;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements NoProguard {
        public static final String TYPE_ASSAY = "experimentReport";//化验报告
        public static final String TYPE_CHECK = "inspectionReport";//检查报告
        public static final String TYPE_PRESCRIPTION = "electronicPrescription";//电子处方
        public static final String TYPE_INTERROGATION = "expertInterrogation";//图文问诊
        public static final String TYPE_EMR = "electronicMedical";//电子病历
        public static final String TYPE_RAPID = "rapidConsult";//快速开方


        @StringDef({TYPE_ASSAY, TYPE_CHECK, TYPE_PRESCRIPTION,
                TYPE_INTERROGATION, TYPE_EMR, TYPE_RAPID})
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
        }

        @Type
        private String reportType;
        private String title;

        private String iconUrl;

        private int imageResId;
        private String redFlagNum;
        private String targetUrl;

        public ListBean() {
        }

        /**
         * Sets only the type; title, icon, target URL and count stay unset.
         */
        public ListBean(@ListBean.Type String reportType) {
            this.reportType = reportType;
        }

        public void setImageResId(int imageResId) {
            this.imageResId = imageResId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Derives the icon from reportType on each call. Each of the six type constants maps to
         * its own drawable, and any other non-null string falls to the default icon. reportType
         * must be non-null before calling, since a switch on a null String throws
         * NullPointerException.
         */
        @DrawableRes
        public int getImageResId() {
            int result;
            // A String switch compares with equals, so matching is exact and case-sensitive:
            // "ElectronicMedical" would get the default icon.
            switch (reportType) {
                case TYPE_RAPID:
                    result = R.drawable.wenzhenkaifang;
                    break;
                case TYPE_INTERROGATION:
                    result = R.drawable.tuwenjilu;
                    break;
                case TYPE_EMR:
                    result = R.drawable.dianzibingli;
                    break;
                case TYPE_PRESCRIPTION:
                    result = R.drawable.dianzichufang;
                    break;
                case TYPE_ASSAY:
                    result = R.drawable.huayanbaogao;
                    break;
                case TYPE_CHECK:
                    result = R.drawable.jianchabaogao;
                    break;

                default:
                    result = R.drawable.ico_moren;
                    break;
            }
            return result;
        }

        public String getReportType() {
            return reportType;
        }

        public void setReportType(@Type String reportType) {
            this.reportType = reportType;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        /**
         * Null and "" both come back as "0", so display code always gets a string; whitespace or
         * non-numeric text is returned unchanged.
         */
        public String getRedFlagNum() {
            return TextUtils.isEmpty(redFlagNum) ? "0" : redFlagNum;
        }

        public void setRedFlagNum(String redFlagNum) {
            this.redFlagNum = redFlagNum;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }
    }

    public static class PatientInfo implements NoProguard {
        private String patientId;
        private String patientName;
        private String sexCn;
        /**
         * Age and sex are free text; no parsing or range check is done here.
         */
        private String age;

        public String getPatientId() {
            return patientId;
        }

        public void setPatientId(String patientId) {
            this.patientId = patientId;
        }

        public String getPatientName() {
            return patientName;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }

        public String getSexCn() {
            return sexCn;
        }

        public void setSexCn(String sexCn) {
            this.sexCn = sexCn;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }
    }

}
