/*
 * Carries one doctor's profile as plain strings: id, image, name, level, hospital and section, a
 * consultation status, free text on introduction and strengths, and two fixed title/content/fee
 * groups. Only bare getters and setters exist, with no defaults, parsing or checks, so every value
 * is whatever the caller or deserializer set, null included.
 */
package com.rendaro.netdoctor.data;

public class DoctorInfo  {
    private String doctorId;
    private String image;
    private String doctorName;
    private String levelCn;
    private String hospitalName;
    private String sectionName;
    /**
     * The status is raw text, and unlike DoctorSetting this class offers no helper that turns it
     * into an on/off boolean, so callers compare the string themselves.
     */
    private String pictureConsultationStatus;

    private String introduction;
    private String goodAspects;
    /**
     * These three fields are the first of two parallel title/content/fee groups; the second group
     * repeats the same layout with the Two suffix, and the class holds exactly two groups, with no
     * list for more.
     */
    private String titleOne;
    private String contentOne;
    /**
     * The fee is a string, so any arithmetic or formatting needs parsing by the caller, which must
     * also handle null or empty text.
     */
    private String feeOne;
    private String titleTwo;
    private String contentTwo;
    private String feeTwo;

    public String getGoodAspects() {
        return goodAspects;
    }

    public void setGoodAspects(String goodAspects) {
        this.goodAspects = goodAspects;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getLevelCn() {
        return levelCn;
    }

    public void setLevelCn(String levelCn) {
        this.levelCn = levelCn;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getPictureConsultationStatus() {
        return pictureConsultationStatus;
    }

    public void setPictureConsultationStatus(String pictureConsultationStatus) {
        this.pictureConsultationStatus = pictureConsultationStatus;
    }

    public String getTitleOne() {
        return titleOne;
    }

    public void setTitleOne(String titleOne) {
        this.titleOne = titleOne;
    }

    public String getContentOne() {
        return contentOne;
    }

    public void setContentOne(String contentOne) {
        this.contentOne = contentOne;
    }

    public String getFeeOne() {
        return feeOne;
    }

    public void setFeeOne(String feeOne) {
        this.feeOne = feeOne;
    }

    public String getTitleTwo() {
        return titleTwo;
    }

    public void setTitleTwo(String titleTwo) {
        this.titleTwo = titleTwo;
    }

    public String getContentTwo() {
        return contentTwo;
    }

    public void setContentTwo(String contentTwo) {
        this.contentTwo = contentTwo;
    }

    public String getFeeTwo() {
        return feeTwo;
    }

    public void setFeeTwo(String feeTwo) {
        this.feeTwo = feeTwo;
    }
}
