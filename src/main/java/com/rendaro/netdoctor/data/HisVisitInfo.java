/*
 * Holds one hospital outpatient visit: visit id and date, clinic card number, registration type,
 * patient name, sex, age, birth date, mobile number and section. Every field is a read-only string
 * that stays null unless filled. The class is Serializable, so a whole visit can be passed where
 * Java serialization is used.
 */
package com.rendaro.netdoctor.data;

import com.rendaro.netdoctor.NoProguard;

import java.io.Serializable;

/**
 * 医院门诊挂号（就诊）记录
 */
public class HisVisitInfo implements NoProguard, Serializable {
    private String visitId;
    private String visitDate;
    private String clinicCardNum;
    private String registrationTypeName;
    private String patientName;
    private String sexCn;
    /**
     * Age and birthDay are separate strings; nothing here derives one from the other or checks
     * that they agree.
     */
    private String age;
    private String birthDay;
    private String mobile;
    /**
     * The section id is carried alongside its name, so the section can be referred to by id.
     */
    private String sectionId;
    private String sectionName;

    public String getVisitId() {
        return visitId;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public String getClinicCardNum() {
        return clinicCardNum;
    }

    public String getRegistrationTypeName() {
        return registrationTypeName;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getSexCn() {
        return sexCn;
    }

    public String getAge() {
        return age;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }
}
