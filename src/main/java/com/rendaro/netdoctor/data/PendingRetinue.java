/*
 * Holds one pending patient entry as plain fields with accessors. Two getters format values for
 * display instead of returning them raw: sex codes become a Chinese gender word, and age gets a
 * years suffix.
 */
package com.rendaro.netdoctor.data;

import java.util.List;

public class PendingRetinue {
    private String age;
    public List<String> image;
    public String patientName;
    public String recId;
    private String sex;
    private String visTime;

    /**
     * Maps code "1" to 男 and "2" to 女. Null, empty or any other code gives an empty string, so the
     * raw code is never returned here. The null guard is needed because a switch on a null String
     * throws NullPointerException.
     */
    public String getSex() {
        String sexReturn = "";
        switch (sex == null ? "" : sex) {
            case "1":
                sexReturn = "男";
                break;
            case "2":
                sexReturn = "女";
                break;
        }
        return sexReturn;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Appends 岁 to the stored text, e.g. "35" gives "35岁". No getter returns the bare age.
     */
    public String getAge() {
        return age + "岁";
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getVisTime() {
        return visTime;
    }

    public void setVisTime(String visTime) {
        this.visTime = visTime;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }
}
