/*
 * Holds a doctor's edited profile values (introduction, strengths, identity card, phone, image and
 * electronic signature link) plus an edit status string, all through bare accessors. It implements
 * Serializable, and because every field is a String the whole object can be written with Java
 * serialization without extra work.
 */
package com.rendaro.netdoctor.data;

import java.io.Serializable;

/**
 * 医生基本信息
 */
public class DoctorInfoNew implements Serializable {

    private String introductionNew;
    private String goodAspectsNew;
    private String identityCardNew;
    /**
     * Phone and identity card values are kept as free text; no format or length check happens
     * here.
     */
    private String phoneNew;
    private String imageNew;
    private String elecSignUrlNew;
    private String statusNew;//编辑状态：最后一次编辑内容是否已审核

    public String getElecSignUrlNew() {
        return elecSignUrlNew;
    }

    public void setElecSignUrlNew(String elecSignUrlNew) {
        this.elecSignUrlNew = elecSignUrlNew;
    }

    public void setIntroductionNew(String introductionNew) {
        this.introductionNew = introductionNew;
    }

    public void setGoodAspectsNew(String goodAspectsNew) {
        this.goodAspectsNew = goodAspectsNew;
    }

    public void setIdentityCardNew(String identityCardNew) {
        this.identityCardNew = identityCardNew;
    }

    public void setPhoneNew(String phoneNew) {
        this.phoneNew = phoneNew;
    }

    public void setImageNew(String imageNew) {
        this.imageNew = imageNew;
    }

    public String getStatusNew() {
        return statusNew;
    }

    public void setStatusNew(String statusNew) {
        this.statusNew = statusNew;
    }

    public String getIntroductionNew() {
        return introductionNew;
    }

    public String getGoodAspectsNew() {
        return goodAspectsNew;
    }

    public String getIdentityCardNew() {
        return identityCardNew;
    }

    public String getPhoneNew() {
        return phoneNew;
    }

    public String getImageNew() {
        return imageNew;
    }
}
