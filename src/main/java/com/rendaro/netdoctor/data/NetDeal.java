/*
 * Lists one electronic prescription by id, with the section, patient name and visit date stored
 * beside it.
 */
package com.rendaro.netdoctor.data;

/**
 * 电子处方
 */
public class NetDeal {

    private String id;
    private String sectionName;
    private String patientName;
    private String visitDate;

    public String getId() {
        return id;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getVisitDate() {
        return visitDate;
    }
}
