/*
 * Describes the doctor who saw an outpatient case: avatar image, name, Chinese title, hospital and
 * section, all strings read through getters, with no setters and no derived values.
 */
package com.rendaro.netdoctor.data;

/**
 * 门诊病历的接诊医生
 */
public class CaseDoctorInfo {
    private String displayImage;
    private String doctorName;
    private String levelCnName;
    private String hospitalName;
    private String sectionName;

    public String getDisplayImage() {
        return displayImage;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getLevelCnName() {
        return levelCnName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getSectionName() {
        return sectionName;
    }
}
