/*
 * Holds one medical record entry of a follow-up patient, with the patient, section, doctor and
 * visit date, plus detailUrl for opening the full record.
 */
package com.rendaro.netdoctor.data;

/**
 * 随诊患者的电子病历记录
 */
public class RetinueEMR {
    private String id;
    private String patientName;
    private String sectionName;
    private String doctorName;
    private String visitDate;
    private String detailUrl;

    public String getId() {
        return id;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

}
