/*
 * Holds one member of a doctor group: record and member ids, name, avatar in voucher, level,
 * hospital, section, specialties, role flags and status, all read-only strings. CheckMember reuses
 * it unchanged.
 */
package com.rendaro.netdoctor.data;

/**
 * 医生集团成员
 */
public class MemberInfo {

    private String id;
    private String memberId;
    private String memberName;
    /**
     * Holds the avatar image reference, despite the field name.
     */
    private String voucher;// 头像
    private String level;
    private String hospitalName;
    private String sectionName;
    private String goodAspects;
    /**
     * ExpertFlag and isAssistantMan can both mark an assistant; nothing here keeps the two flags
     * in agreement.
     */
    private String expertFlag;// 1 首席专家 2 医助
    private String isAssistantMan;// "1" 为医助
    private String statusName;

    public String getId() {
        return id;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getVoucher() {
        return voucher;
    }

    public String getLevel() {
        return level;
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

    public String getExpertFlag() {
        return expertFlag;
    }

    public String getIsAssistantMan() {
        return isAssistantMan;
    }

    public String getStatusName() {
        return statusName;
    }
}
