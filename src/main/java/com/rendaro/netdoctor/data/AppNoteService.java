/*
 * Carries a flat set of string properties plus small nested holder objects, nearly all stored by
 * setters and returned by getters unchanged. Only three accessors do work: getVideoTimeoutInt
 * turns the timeout text into an int with 0 as fallback, showTeamChatVoiceButton reduces the
 * voice-button switch to a boolean, and getOfflineHospitalIndexButton returns its text through
 * CommonUtil.nullToEmpty under a @NonNull contract. The nested types are static, so they can be
 * created and filled without an outer instance, then attached through the matching setter.
 */
package com.rendaro.netdoctor.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.util.CommonUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization applies with no serialVersionUID declared, so the runtime derives one from
 * the class structure; adding, removing or retyping a field changes it, and previously serialized
 * copies then fail to read back with InvalidClassException.
 */
public class AppNoteService implements NoProguard, Serializable {

    /**
     * Kept as raw text with no boolean helper, unlike teamChatVoiceButton, so each caller decides
     * which values mean on.
     */
    private String teamInviteAssistantIsOpen;
    /**
     * These index-button texts and memberProductIndexButton have no defaults; their getters return
     * null when never set, unlike getOfflineHospitalIndexButton.
     */
    private String consultIndexButton;
    private String doctorGroupIndexButton;
    private String interrogationIndexButton;
    private String videoIndexButton;
    private String convenienceStartInterrogation;
    private String membershipProductSubTitle;
    /**
     * Link fields such as this one, signExampleUrl, tuiGuangUrl and the help and detail URLs are
     * plain strings with no format check, so empty or malformed text reaches callers unchanged.
     */
    private String achievementUrl;
    private String achievementIndexButtonMsg;
    private String achievementIndexButton;
    private String signExampleUrl;
    private String tuiGuangUrl;
    /**
     * Stored as text; nothing in this class parses it into a time or number.
     */
    private String scoreTime;
    private String noTeamNote;
    /**
     * The field is named bonusPoints while its accessors are getDonusPoints and setDonusPoints, so
     * code that maps by field name and code that maps by accessor name see different keys; check
     * both before renaming either.
     */
    private DonusPoints bonusPoints;
    private DoctorInfoNotice doctorInfo;
    private Appraisal appraisal;
    //视频就诊超时时间
    private String videoTimeout;
    private String videoTimeoutRemind;
    private String waitWithdrawHelpUrl;
    private String withdrawHelpUrl;
    private String memberProductIndexButton;
    /**
     * Stays null until setSavePrescription is called; getSavePrescription does not create an
     * instance.
     */
    private SavePrescriptionEntity savePrescription;
    private String offlineHospitalIndexButton;// 线下问诊按钮名称
    /**
     * Read as a boolean through showTeamChatVoiceButton, which accepts only the exact text "1".
     */
    private String teamChatVoiceButton;   // 是否在群聊页面显示语音按钮:  "0"否、"1"是
    private String customerServiceUrl; //'客服服务电话url'
    /**
     * Two independent phone strings; setting one never updates the other, so callers pick the one
     * they need.
     */
    private String serviceDialTelNo;//客服电话
    private String serviceTelNo;//客服电话
    /**
     * Like createTeamNote, this nested object stays null until its setter runs, so callers check
     * it before reading content or the jump fields.
     */
    private CustomerServiceAssistanceCreateTeamNoticeText customerServiceAssistanceCreateTeamNoticeText;
    private String consultEntryNote;//问诊搜 *点击* 后弹窗提示
    private CreateTeamNote createTeamNote;//没有团队时的文字提示
    /**
     * The three rapid-consult texts are independent fields with no defaults, so each getter may
     * return null.
     */
    private String rapidConsultIconNoticeText;//快速问诊开关提示
    private String rapidConsultTopTitleNoticeText;//快速问诊提示
    private String rapidConsultClickingNoticeText;//快速问诊点击提示

    private String memberProductDetailUrl;// 产品佣金比例详情链接

    public String getMemberProductDetailUrl() {
        return memberProductDetailUrl;
    }

    public void setMemberProductDetailUrl(String memberProductDetailUrl) {
        this.memberProductDetailUrl = memberProductDetailUrl;
    }

    public String getRapidConsultIconNoticeText() {
        return rapidConsultIconNoticeText;
    }

    public void setRapidConsultIconNoticeText(String rapidConsultIconNoticeText) {
        this.rapidConsultIconNoticeText = rapidConsultIconNoticeText;
    }

    public String getRapidConsultTopTitleNoticeText() {
        return rapidConsultTopTitleNoticeText;
    }

    public void setRapidConsultTopTitleNoticeText(String rapidConsultTopTitleNoticeText) {
        this.rapidConsultTopTitleNoticeText = rapidConsultTopTitleNoticeText;
    }

    public String getRapidConsultClickingNoticeText() {
        return rapidConsultClickingNoticeText;
    }

    public void setRapidConsultClickingNoticeText(String rapidConsultClickingNoticeText) {
        this.rapidConsultClickingNoticeText = rapidConsultClickingNoticeText;
    }

    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }

    public void setCustomerServiceUrl(String customerServiceUrl) {
        this.customerServiceUrl = customerServiceUrl;
    }

    public String getServiceDialTelNo() {
        return serviceDialTelNo;
    }

    public void setServiceDialTelNo(String serviceDialTelNo) {
        this.serviceDialTelNo = serviceDialTelNo;
    }

    public String getServiceTelNo() {
        return serviceTelNo;
    }

    public void setServiceTelNo(String serviceTelNo) {
        this.serviceTelNo = serviceTelNo;
    }

    public CustomerServiceAssistanceCreateTeamNoticeText getCustomerServiceAssistanceCreateTeamNoticeText() {
        return customerServiceAssistanceCreateTeamNoticeText;
    }

    public void setCustomerServiceAssistanceCreateTeamNoticeText(CustomerServiceAssistanceCreateTeamNoticeText customerServiceAssistanceCreateTeamNoticeText) {
        this.customerServiceAssistanceCreateTeamNoticeText = customerServiceAssistanceCreateTeamNoticeText;
    }

    public String getConsultEntryNote() {
        return consultEntryNote;
    }

    public void setConsultEntryNote(String consultEntryNote) {
        this.consultEntryNote = consultEntryNote;
    }

    public CreateTeamNote getCreateTeamNote() {
        return createTeamNote;
    }

    public void setCreateTeamNote(CreateTeamNote createTeamNote) {
        this.createTeamNote = createTeamNote;
    }

    public String getNoTeamNote() {
        return noTeamNote;
    }

    public void setNoTeamNote(String noTeamNote) {
        this.noTeamNote = noTeamNote;
    }

    public String getSignExampleUrl() {
        return signExampleUrl;
    }

    public void setSignExampleUrl(String signExampleUrl) {
        this.signExampleUrl = signExampleUrl;
    }

    public String getAchievementUrl() {
        return achievementUrl;
    }

    public void setAchievementUrl(String achievementUrl) {
        this.achievementUrl = achievementUrl;
    }

    public String getWaitWithdrawHelpUrl() {
        return waitWithdrawHelpUrl;
    }

    public void setWaitWithdrawHelpUrl(String waitWithdrawHelpUrl) {
        this.waitWithdrawHelpUrl = waitWithdrawHelpUrl;
    }

    public String getAchievementIndexButtonMsg() {
        return achievementIndexButtonMsg;
    }

    public void setAchievementIndexButtonMsg(String achievementIndexButtonMsg) {
        this.achievementIndexButtonMsg = achievementIndexButtonMsg;
    }

    public String getAchievementIndexButton() {
        return achievementIndexButton;
    }

    public void setAchievementIndexButton(String achievementIndexButton) {
        this.achievementIndexButton = achievementIndexButton;
    }

    public String getWithdrawHelpUrl() {
        return withdrawHelpUrl;
    }

    public void setWithdrawHelpUrl(String withdrawHelpUrl) {
        this.withdrawHelpUrl = withdrawHelpUrl;
    }

    public String getTuiGuangUrl() {
        return tuiGuangUrl;
    }

    public void setTuiGuangUrl(String tuiGuangUrl) {
        this.tuiGuangUrl = tuiGuangUrl;
    }

    public String getMembershipProductSubTitle() {
        return membershipProductSubTitle;
    }

    public void setMembershipProductSubTitle(String membershipProductSubTitle) {
        this.membershipProductSubTitle = membershipProductSubTitle;
    }

    public String getConvenienceStartInterrogation() {
        return convenienceStartInterrogation;
    }

    public void setConvenienceStartInterrogation(String convenienceStartInterrogation) {
        this.convenienceStartInterrogation = convenienceStartInterrogation;
    }

    public String getVideoIndexButton() {
        return videoIndexButton;
    }

    public void setVideoIndexButton(String videoIndexButton) {
        this.videoIndexButton = videoIndexButton;
    }

    public String getInterrogationIndexButton() {
        return interrogationIndexButton;
    }

    public void setInterrogationIndexButton(String interrogationIndexButton) {
        this.interrogationIndexButton = interrogationIndexButton;
    }

    public String getDoctorGroupIndexButton() {
        return doctorGroupIndexButton;
    }

    public void setDoctorGroupIndexButton(String doctorGroupIndexButton) {
        this.doctorGroupIndexButton = doctorGroupIndexButton;
    }

    public String getConsultIndexButton() {
        return consultIndexButton;
    }

    public void setConsultIndexButton(String consultIndexButton) {
        this.consultIndexButton = consultIndexButton;
    }

    public String getMemberProductIndexButton() {
        return memberProductIndexButton;
    }

    public void setMemberProductIndexButton(String memberProductIndexButton) {
        this.memberProductIndexButton = memberProductIndexButton;
    }

    public String getTeamInviteAssistantIsOpen() {
        return teamInviteAssistantIsOpen;
    }

    public void setTeamInviteAssistantIsOpen(String teamInviteAssistantIsOpen) {
        this.teamInviteAssistantIsOpen = teamInviteAssistantIsOpen;
    }

    public Appraisal getAppraisal() {
        return appraisal;
    }

    public void setAppraisal(Appraisal appraisal) {
        this.appraisal = appraisal;
    }

    public String getScoreTime() {
        return scoreTime;
    }

    public void setScoreTime(String scoreTime) {
        this.scoreTime = scoreTime;
    }

    public void setSavePrescription(SavePrescriptionEntity savePrescription) {
        this.savePrescription = savePrescription;
    }

    public SavePrescriptionEntity getSavePrescription() {
        return savePrescription;
    }

    public DoctorInfoNotice getDoctorInfo() {
        return doctorInfo;
    }

    public DonusPoints getDonusPoints() {
        return bonusPoints;
    }

    public void setDonusPoints(DonusPoints donusPoints) {
        this.bonusPoints = donusPoints;
    }

    public void setDoctorInfo(DoctorInfoNotice doctorInfo) {
        this.doctorInfo = doctorInfo;
    }

    public String getVideoTimeout() {
        return videoTimeout;
    }

    /**
     * Parses videoTimeout with Integer.valueOf and returns 0 whenever that throws
     * NumberFormatException: "30" gives 30 and "-5" gives -5, while null, "", " 30", "30s" and
     * "3000000000" (beyond int range) all give 0. Because "0" also parses to 0, callers cannot
     * tell a missing value from an explicit zero.
     */
    public int getVideoTimeoutInt() {
        int value = 0;
        try {
            // The returned Integer is auto-unboxed into value; when parsing throws, the assignment
            // is skipped and the 0 set above remains.
            value = Integer.valueOf(videoTimeout);
        } catch (NumberFormatException e) {
        }
        return value;
    }

    public void setVideoTimeout(String videoTimeout) {
        this.videoTimeout = videoTimeout;
    }

    public String getVideoTimeoutRemind() {
        return videoTimeoutRemind;
    }

    public void setVideoTimeoutRemind(String videoTimeoutRemind) {
        this.videoTimeoutRemind = videoTimeoutRemind;
    }

    public String getTeamChatVoiceButton() {
        return teamChatVoiceButton;
    }

    /**
     * TextUtils.equals compares null-safely, so only the exact text "1" yields true; null, "0",
     * "", " 1" and "true" all yield false.
     */
    public boolean showTeamChatVoiceButton() {
        return TextUtils.equals("1", teamChatVoiceButton);
    }

    public void setTeamChatVoiceButton(String teamChatVoiceButton) {
        this.teamChatVoiceButton = teamChatVoiceButton;
    }

    /**
     * 线下问诊名称
     */
    @NonNull
    public String getOfflineHospitalIndexButton() {
        // Unlike the other getters, this one returns the field through CommonUtil.nullToEmpty
        // rather than raw and declares @NonNull, so callers may use the result without a null
        // check; the stored field itself is left as set.
        return CommonUtil.nullToEmpty(offlineHospitalIndexButton);
    }

    public void setOfflineHospitalIndexButton(String offlineHospitalIndexButton) {
        this.offlineHospitalIndexButton = offlineHospitalIndexButton;
    }

    /**
     * Both prescription values are strings; the max count is not parsed here, so a caller
     * enforcing a numeric limit must parse it and decide how to treat null or non-numeric text.
     */
    public static class SavePrescriptionEntity implements NoProguard {
        private String doctorCreatePrescriptionMaxCount;

        private String doctorCreatePrescriptionAttention;

        public void setDoctorCreatePrescriptionMaxCount(String doctorCreatePrescriptionMaxCount) {
            this.doctorCreatePrescriptionMaxCount = doctorCreatePrescriptionMaxCount;
        }

        public void setDoctorCreatePrescriptionAttention(String doctorCreatePrescriptionAttention) {
            this.doctorCreatePrescriptionAttention = doctorCreatePrescriptionAttention;
        }

        public String getDoctorCreatePrescriptionMaxCount() {
            return doctorCreatePrescriptionMaxCount;
        }

        public String getDoctorCreatePrescriptionAttention() {
            return doctorCreatePrescriptionAttention;
        }
    }


    /**
     * setButtonTextInfo stores the given list itself and getButtonTextInfo returns that same list,
     * so a caller editing the returned list changes this object; the list is null until set and
     * keeps the given order.
     */
    public static class Appraisal implements NoProguard {
        private String title;
        private String noticeInfo;
        private List<String> buttonTextInfo;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNoticeInfo() {
            return noticeInfo;
        }

        public void setNoticeInfo(String noticeInfo) {
            this.noticeInfo = noticeInfo;
        }


        public List<String> getButtonTextInfo() {
            return buttonTextInfo;
        }

        public void setButtonTextInfo(List<String> buttonTextInfo) {
            this.buttonTextInfo = buttonTextInfo;
        }
    }

    /**
     * Single-text holder reached through getDonusPoints on the outer class.
     */
    public static class DonusPoints implements NoProguard {

        private String bonusPointsInfo;

        public String getBonusPointsInfo() {
            return bonusPointsInfo;
        }

        public void setBonusPointsInfo(String bonusPointsInfo) {
            this.bonusPointsInfo = bonusPointsInfo;
        }
    }

    /**
     * Single-text holder exposed through getDoctorInfo and setDoctorInfo on the outer class.
     */
    public static class DoctorInfoNotice implements NoProguard {
        private String noImageNoticeInfo;

        public String getNoImageNoticeInfo() {
            return noImageNoticeInfo;
        }

        public void setNoImageNoticeInfo(String noImageNoticeInfo) {
            this.noImageNoticeInfo = noImageNoticeInfo;
        }
    }

    /**
     * Pairs a content text with three jump strings that are never checked against each other, so
     * code acting on jumpType must itself handle a missing jumpValue or jumpKey.
     */
    public static class CustomerServiceAssistanceCreateTeamNoticeText implements NoProguard {

        private String jumpType;
        private String jumpValue;
        private String content;
        private String jumpKey;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getJumpType() {
            return jumpType;
        }

        public void setJumpType(String jumpType) {
            this.jumpType = jumpType;
        }

        public String getJumpKey() {
            return jumpKey;
        }

        public void setJumpKey(String jumpKey) {
            this.jumpKey = jumpKey;
        }

        public String getJumpValue() {
            return jumpValue;
        }

        public void setJumpValue(String jumpValue) {
            this.jumpValue = jumpValue;
        }
    }

    /**
     * Field-for-field identical to CustomerServiceAssistanceCreateTeamNoticeText yet unrelated by
     * type, so a change to one shape must be repeated in the other wherever both are handled
     * alike.
     */
    public static class CreateTeamNote implements NoProguard {

        private String jumpType;
        private String jumpValue;
        private String content;
        private String jumpKey;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getJumpType() {
            return jumpType;
        }

        public void setJumpType(String jumpType) {
            this.jumpType = jumpType;
        }

        public String getJumpKey() {
            return jumpKey;
        }

        public void setJumpKey(String jumpKey) {
            this.jumpKey = jumpKey;
        }

        public String getJumpValue() {
            return jumpValue;
        }

        public void setJumpValue(String jumpValue) {
            this.jumpValue = jumpValue;
        }
    }
}
