/*
 * Bundles a PatientInfo, a CaseDoctorInfo and a list of RecordItem entries into one record.
 * Setters store the given objects directly and getters return them as-is, so edits to the returned
 * list change this record too.
 */
package com.rendaro.netdoctor.data;

import java.util.List;

public class CasePatientInfo {
    private PatientInfo patientInfo;
    private CaseDoctorInfo doctorInfo;
    private List<RecordItem> list;

    public PatientInfo getPatientInfo() {
        return patientInfo;
    }

    public void setPatientInfo(PatientInfo patientInfo) {
        this.patientInfo = patientInfo;
    }

    public CaseDoctorInfo getDoctorInfo() {
        return doctorInfo;
    }

    public void setDoctorInfo(CaseDoctorInfo doctorInfo) {
        this.doctorInfo = doctorInfo;
    }

    public List<RecordItem> getList() {
        return list;
    }

    public void setList(List<RecordItem> list) {
        this.list = list;
    }
}
