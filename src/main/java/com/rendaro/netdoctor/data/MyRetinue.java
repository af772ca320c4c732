/*
 * Holds one follow-up patient: record id and its display text, patient id, name, sex text, and age
 * both raw and as display text. It is Serializable so that it can be passed whole.
 */
package com.rendaro.netdoctor.data;

import java.io.Serializable;

/**
 * 我的随诊患者
 */
public class MyRetinue implements Serializable {
    private String recId;
    private String recIdCn;
    private String patientId;
    private String name;
    private String sexCn;
    /**
     * Age and ageCn are separate fields; nothing here keeps them consistent.
     */
    private String age;
    private String ageCn;

    public String getRecId() {
        return recId;
    }

    public String getRecIdCn() {
        return recIdCn;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getName() {
        return name;
    }

    public String getSexCn() {
        return sexCn;
    }

    public String getAge() {
        return age;
    }

    public String getAgeCn() {
        return ageCn;
    }
}
