/*
 * Holds one searched doctor for lists and pick screens: id, name, avatar, title, hospital,
 * section, specialties, status text and a click flag. Only the name has a setter. The class is
 * Serializable, and several list entry types extend it.
 */
package com.rendaro.netdoctor.data;

import java.io.Serializable;

/**
 * A doctor found by search, as listed and picked.
 */
public class FindDoctor implements Serializable {

    private String doctorId;
    private String doctorName;
    private String image;
    private String levelCn;
    private String hospitalName;
    private String sectionName;
    private String goodAspects;
    private String statusCn;
    /**
     * A string flag; "0" marks an entry that is not clickable.
     */
    private String clickFlag;// "0" 不可点击

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    /**
     * The only setter in this class; every other field keeps the value it was filled with.
     */
    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getImage() {
        return image;
    }

    public String getLevelCn() {
        return levelCn;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getGoodAspects() {
        return goodAspects;
    }

    public String getStatusCn() {
        return statusCn;
    }

    public String getClickFlag() {
        return clickFlag;
    }
}
