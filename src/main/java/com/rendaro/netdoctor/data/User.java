/*
 * Holds a doctor's profile as a Serializable bean, mostly string fields with getters and setters
 * and no checks on what is set. Many getters pass their field through CommonUtil.nullToEmpty while
 * others return the raw field, so how an unset value comes back depends on the getter. The level
 * name is computed on each call by looking up the numeric level in an app string array resource,
 * which ties that getter to the application context. Nested CertificatesNew entries hold a url and
 * a del flag per certificate.
 */
package com.rendaro.netdoctor.data;

import android.content.res.Resources;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 医生信息对象
 */
public class User implements Serializable {

    /**
     * Log tag; getLevelName uses it when the level string cannot be parsed.
     */
    private static final String TAG = User.class.getName();

    /**
     * These string fields start as "" rather than null, but every setter stores its argument as
     * given, so a null can still be set.
     */
    private String userId = "";                             // 医生id
    private String username = "";
    private String doctorId = "";                             // 医生相关id
    private String doctorName = "";                             // 医生名字
    private String sectionName = "";                             // 医生科别(科室)名字
    private String sectionId = "";                             // 医生科别id
    private String sectionPhone = "";                             // 医生科别电话
    private String level = "";                             // 医生等级
    private String levelName = "";                             // 医生等级名字

    private String hospitalId = "";                             // 医院id
    private String hospitalName = "";                             // 医院名字
    private String goodAspects = "";
    private String introduction = "";
    /**
     * Starts as an empty list; the getter returns this same list, not a copy, and the setter
     * replaces it, including with null.
     */
    private List<String> certificates = new ArrayList<>();
    private String openService = "";
    private String status = "";
    private String visitsNum = "";
    private String image = "";
    private String refuseReason = "";

    private String identityCard = "";                       // 身份证号

    private String retinueStatus = "";                      // “1”为开通了随诊
    private String statusNew = "";
    private String hasTeam = "";
    /**
     * doctorType and isOnline have no initializer, unlike the fields above, so they are null until
     * set and their getters then return null.
     */
    private String doctorType;
    private String isOnline;
    private String isSignOn = "";
    private String monthBonusPoints = "";
    private String isAssistant = "";                              //是否为助理
    private String isOnlyAssistant = "";                                //是否仅仅是助理
    private String elecSignUrl = "";                        //医生电子签名
    /**
     * certificatesNew through offlineIsOpen also have no initializer and stay null until their
     * setters run; their getters return the raw field.
     */
    private List<CertificatesNew> certificatesNew;
    private String revenueTotal;//总收益
    private BusinessCard businessCard;//名片
    private String receiveGetuiMessage;//是否接收个推信息
    private String offlineIsOpen;//线下复诊开关

    public String getOfflineIsOpen() {
        return offlineIsOpen;
    }

    public void setOfflineIsOpen(String offlineIsOpen) {
        this.offlineIsOpen = offlineIsOpen;
    }

    public BusinessCard getBusinessCard() {
        return businessCard;
    }

    public void setBusinessCard(BusinessCard businessCard) {
        this.businessCard = businessCard;
    }

    public String getRevenueTotal() {
        return revenueTotal;
    }

    public void setRevenueTotal(String revenueTotal) {
        this.revenueTotal = revenueTotal;
    }

    public String getReceiveGetuiMessage() {
        return receiveGetuiMessage;
    }

    public void setReceiveGetuiMessage(String receiveGetuiMessage) {
        this.receiveGetuiMessage = receiveGetuiMessage;
    }

    public String getElecSignUrl() {
        return elecSignUrl;
    }

    public void setElecSignUrl(String elecSignUrl) {
        this.elecSignUrl = elecSignUrl;
    }

    /**
     * A non-static inner class: each entry holds a hidden reference to its enclosing User, so
     * serializing a CertificatesNew also serializes that whole User, and creating one needs a User
     * instance.
     */
    public class CertificatesNew implements Serializable {
        private String url;
        private String del; //删除状态

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDel() {
            return del;
        }

        public void setDel(String del) {
            this.del = del;
        }
    }

    public List<CertificatesNew> getCertificatesNew() {
        return certificatesNew;
    }

    public void setCertificatesNew(List<CertificatesNew> certificatesNew) {
        this.certificatesNew = certificatesNew;
    }

    /**
     * isAssistant and isOnlyAssistant are independent strings with no check between them; both
     * default to "" and are returned raw.
     */
    public String getIsAssistant() {
        return isAssistant;
    }

    public void setIsAssistant(String isAssistant) {
        this.isAssistant = isAssistant;
    }

    public String getIsOnlyAssistant() {
        return isOnlyAssistant;
    }

    public void setIsOnlyAssistant(String isOnlyAssistant) {
        this.isOnlyAssistant = isOnlyAssistant;
    }

    public String getHasTeam() {
        return hasTeam;
    }

    public void setHasTeam(String hasTeam) {
        this.hasTeam = hasTeam;
    }

    /**
     * Uses level as a 1-based index into the doctor_level_assistant string array. For example,
     * level "2" gives the second entry, while an unparsable or null level is logged and treated as
     * 1, so it gives the first entry. "0", a negative number or a number past the end of the array
     * gives "".
     */
    public String getLevelName() {
        // Reads resources through the application context on every call, so this getter needs that
        // context to be available.
        Resources res = MyApplication.getAppContext().getResources();
        String[] levels = res.getStringArray(R.array.doctor_level_assistant);
        int levelInt;

        try {
            levelInt = Integer.parseInt(level);
        } catch (Exception e) {
            Logger.logWarningWithTag(TAG, e.toString());
            levelInt = 1;
        }

        // The bounds check keeps levelInt - 1 inside the array; without it a level such as 0 would
        // throw ArrayIndexOutOfBoundsException.
        if (levelInt >= 1 && levelInt <= levels.length) {
            return CommonUtil.nullToEmpty(levels[levelInt - 1]);
        } else {
            return "";
        }
    }

    public String getDoctorType() {
        return doctorType;
    }

    public void setDoctorType(String doctorType) {
        this.doctorType = doctorType;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    /**
     * This getter and most of the plain text getters below wrap the field in
     * CommonUtil.nullToEmpty. getSectionId, getIdentityCard and the getters from getStatusNew
     * onward return the raw field instead.
     */
    public String getUserId() {
        return CommonUtil.nullToEmpty(userId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return CommonUtil.nullToEmpty(username);
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDoctorId() {
        return CommonUtil.nullToEmpty(doctorId);
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return CommonUtil.nullToEmpty(doctorName);
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getSectionName() {
        return CommonUtil.nullToEmpty(sectionName);
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionPhone() {
        return CommonUtil.nullToEmpty(sectionPhone);
    }

    public void setSectionPhone(String sectionPhone) {
        this.sectionPhone = sectionPhone;
    }

    public String getLevel() {
        return CommonUtil.nullToEmpty(level);
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getHospitalId() {
        return CommonUtil.nullToEmpty(hospitalId);
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return CommonUtil.nullToEmpty(hospitalName);
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getGoodAspects() {
        return CommonUtil.nullToEmpty(goodAspects);
    }

    public void setGoodAspects(String goodAspects) {
        this.goodAspects = goodAspects;
    }

    public String getIntroduction() {
        return CommonUtil.nullToEmpty(introduction);
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public List<String> getCertificates() {
        return certificates;
    }

    public void setCertificates(List<String> certificates) {
        this.certificates = certificates;
    }

    public String getStatus() {
        return CommonUtil.nullToEmpty(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVisitsNum() {
        return CommonUtil.nullToEmpty(visitsNum);
    }

    public void setVisitsNum(String visitsNum) {
        this.visitsNum = visitsNum;
    }

    public String getImage() {
        return CommonUtil.nullToEmpty(image);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRefuseReason() {
        return CommonUtil.nullToEmpty(refuseReason);
    }

    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }

    public String getRetinueStatus() {
        return CommonUtil.nullToEmpty(retinueStatus);
    }

    public void setRetinueStatus(String retinueStatus) {
        this.retinueStatus = retinueStatus;
    }

    /**
     * Returns the raw field, unlike its wrapped neighbours, so a null passed to setIdentityCard
     * comes back as null.
     */
    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    /**
     * Compares the value read through getRetinueStatus with "1" exactly; any other text, such as "
     * 1", "true" or the default "", gives false.
     */
    public boolean isRetinueServiceOpened() {
        return getRetinueStatus().equals("1");
    }

    public String getStatusNew() {
        return statusNew;
    }

    public void setStatusNew(String statusNew) {
        this.statusNew = statusNew;
    }

    public String getOpenService() {
        return openService;
    }

    public void setOpenService(String openService) {
        this.openService = openService;
    }

    public String getIsSignOn() {
        return isSignOn;
    }

    public void setIsSignOn(String isSignOn) {
        this.isSignOn = isSignOn;
    }

    public String getMonthBonusPoints() {
        return monthBonusPoints;
    }

    public void setMonthBonusPoints(String monthBonusPoints) {
        this.monthBonusPoints = monthBonusPoints;
    }
}
