/*
 * Holds a team record through bare accessors: ids, section, area, creation time, head doctor, an
 * apply status, descriptive texts, a card and a voucher array. It shares most fields with
 * DoctorAllTeam but carries applyStatus where that class has a member count, membership flag and
 * fuzzySectionId, so the two are not interchangeable.
 */
package com.rendaro.netdoctor.data;

public class FindTeam {

    private String teamId;
    private String sectionId;
    private String sectionName;
    private String area;
    private String createTime;
    private String headManId;
    private String headManName;
    /**
     * The status is raw text; no accepted values are defined here, so comparisons belong to the
     * caller, and a null value passes through unchanged.
     */
    private String applyStatus;
    private String goodAspectsNew;//	团队特色介绍
    private String introductionNew;//	团队额外介绍
    private String teamCard;//团队奖牌
    private String[] voucher;//荣誉凭证

    public String getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(String applyStatus) {
        this.applyStatus = applyStatus;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getGoodAspectsNew() {
        return goodAspectsNew;
    }

    public void setGoodAspectsNew(String goodAspectsNew) {
        this.goodAspectsNew = goodAspectsNew;
    }

    public String getHeadManId() {
        return headManId;
    }

    public void setHeadManId(String headManId) {
        this.headManId = headManId;
    }

    public String getHeadManName() {
        return headManName;
    }

    public void setHeadManName(String headManName) {
        this.headManName = headManName;
    }

    public String getIntroductionNew() {
        return introductionNew;
    }

    public void setIntroductionNew(String introductionNew) {
        this.introductionNew = introductionNew;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String[] getVoucher() {
        return voucher;
    }

    /**
     * Keeps the passed array itself, not a copy, so changes made through either reference show up
     * in both.
     */
    public void setVoucher(String[] voucher) {
        this.voucher = voucher;
    }

    public String getTeamCard() {
        return teamCard;
    }

    public void setTeamCard(String teamCard) {
        this.teamCard = teamCard;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }
}
