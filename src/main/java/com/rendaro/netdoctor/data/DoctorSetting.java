/*
 * Holds a doctor's service settings: fee and status strings for picture, graphic and video
 * consultation, on/off service texts, several instruction strings, subsidy values and a hospital
 * list. Three boolean helpers turn status strings into on/off flags, and getHospitalNamesString
 * flattens the hospital list into one display string; everything else is a plain accessor.
 */
package com.rendaro.netdoctor.data;

import android.text.TextUtils;

import java.util.List;

public class DoctorSetting {
    private String pictureConsultationFee;
    private String pictureConsultationStatus;
    private String consultationOffServiceContent;
    private String consultationOnServiceContent;
    private String graphicConsultationFee;
    private String graphicConsultationStatus;
    /**
     * Status fields are raw strings; the is...ServiceOn helpers below read them, and only the
     * exact value "1" counts as on.
     */
    private String videoSeeStatus;
    private String videoSeeFee;

    private String vi_instr_off;
    private String vi_instr_on;
    private String ni_instr_off;
    private String ni_instr_on;
    private String imgSubsidy;
    private String videoSubsidy;

    private List<Hospital> hospitalList;

    public String getGraphicConsultationFee() {
        return graphicConsultationFee;
    }

    public void setGraphicConsultationFee(String graphicConsultationFee) {
        this.graphicConsultationFee = graphicConsultationFee;
    }

    public String getGraphicConsultationStatus() {
        return graphicConsultationStatus;
    }

    /**
     * Calls "1".equals(...) with the literal first, so a null status returns false instead of
     * throwing; "0", "", " 1" and "true" all return false as well.
     */
    public boolean isTextServiceOn() {
        return "1".equals(graphicConsultationStatus);
    }

    public void setGraphicConsultationStatus(String graphicConsultationStatus) {
        this.graphicConsultationStatus = graphicConsultationStatus;
    }

    public String getVideoSeeStatus() {
        return videoSeeStatus;
    }

    /**
     * Same rule as isTextServiceOn, applied to videoSeeStatus.
     */
    public boolean isVideoServiceOn() {
        return "1".equals(videoSeeStatus);
    }

    public void setVideoSeeStatus(String videoSeeStatus) {
        this.videoSeeStatus = videoSeeStatus;
    }

    public String getVideoSeeFee() {
        return videoSeeFee;
    }

    public void setVideoSeeFee(String videoSeeFee) {
        this.videoSeeFee = videoSeeFee;
    }

    public String getPictureConsultationFee() {
        return pictureConsultationFee;
    }

    /**
     * Reads pictureConsultationStatus, not graphicConsultationStatus, so this helper and
     * isTextServiceOn can disagree when the two fields hold different values.
     */
    public boolean isConsultationServiceOn() {
        return "1".equals(pictureConsultationStatus);
    }

    public String getPictureConsultationStatus() {
        return pictureConsultationStatus;
    }

    public void setPictureConsultationStatus(String pictureConsultationStatus) {
        this.pictureConsultationStatus = pictureConsultationStatus;
    }

    public void setPictureConsultationFee(String pictureConsultationFee) {
        this.pictureConsultationFee = pictureConsultationFee;
    }

    public String getConsultationOffServiceContent() {
        return consultationOffServiceContent;
    }

    public void setConsultationOffServiceContent(String consultationOffServiceContent) {
        this.consultationOffServiceContent = consultationOffServiceContent;
    }

    public String getConsultationOnServiceContent() {
        return consultationOnServiceContent;
    }

    public void setConsultationOnServiceContent(String consultationOnServiceContent) {
        this.consultationOnServiceContent = consultationOnServiceContent;
    }

    public List<Hospital> getHospitalList() {
        return hospitalList;
    }

    /**
     * Joins each hospital's name with the "、" separator. A null or empty list gives "" rather than
     * null, so callers can show the result directly. Example: names "A" and "B" give "A、B", and a
     * single hospital gives just its name with no separator.
     */
    public String getHospitalNamesString() {
        String hName = "";
        if (hospitalList != null && !hospitalList.isEmpty()) {
            // The array is sized to the list so each index i maps one-to-one onto list position i,
            // which keeps the joined order the same as the list order.
            String[] names = new String[hospitalList.size()];
            for (int i = 0; i < hospitalList.size(); i++) {
                names[i] = hospitalList.get(i).hospitalName;
            }
            hName = TextUtils.join("、", names);
        }
        return hName;
    }

    public void setHospitalList(List<Hospital> hospitalList) {
        this.hospitalList = hospitalList;
    }

    public String getImgSubsidy() {
        return imgSubsidy;
    }

    public void setImgSubsidy(String imgSubsidy) {
        this.imgSubsidy = imgSubsidy;
    }

    public String getNi_instr_off() {
        return ni_instr_off;
    }

    public void setNi_instr_off(String ni_instr_off) {
        this.ni_instr_off = ni_instr_off;
    }

    public String getNi_instr_on() {
        return ni_instr_on;
    }

    public void setNi_instr_on(String ni_instr_on) {
        this.ni_instr_on = ni_instr_on;
    }

    public String getVi_instr_on() {
        return vi_instr_on;
    }

    public void setVi_instr_on(String vi_instr_on) {
        this.vi_instr_on = vi_instr_on;
    }

    public String getVi_instr_off() {
        return vi_instr_off;
    }

    public void setVi_instr_off(String vi_instr_off) {
        this.vi_instr_off = vi_instr_off;
    }

    public String getVideoSubsidy() {
        return videoSubsidy;
    }

    public void setVideoSubsidy(String videoSubsidy) {
        this.videoSubsidy = videoSubsidy;
    }

}
