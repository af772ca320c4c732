/*
 * Holds one team's data as plain strings: the team and its head doctor, its section and area,
 * descriptive text, creation time, member count, a membership flag and an array of voucher
 * entries. Every field is a bare getter/setter pair with no validation or conversion, so nulls and
 * any text pass straight through, and callers must parse numeric or flag values themselves.
 */
package com.rendaro.netdoctor.data;

public class DoctorAllTeam {
    private String teamId;
    private String headManId;
    private String headManName;
    private String teamCard;
    private String introductionNew;
    private String goodAspectsNew;
    private String area;

    private String sectionId;
    private String sectionName;
    private String createTime;
    private String fuzzySectionId;
    /**
     * The count is kept as text and nothing here checks that it is numeric, so a caller converting
     * it must handle null or non-numeric values.
     */
    private String memberCount;
    /**
     * This flag is held as a String rather than a boolean; this class defines no accepted values
     * and never compares it.
     */
    private String isInTeam;
    private String[] voucher;

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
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

    public String getTeamCard() {
        return teamCard;
    }

    public void setTeamCard(String teamCard) {
        this.teamCard = teamCard;
    }

    public String getIntroductionNew() {
        return introductionNew;
    }

    public void setIntroductionNew(String introductionNew) {
        this.introductionNew = introductionNew;
    }

    public String getGoodAspectsNew() {
        return goodAspectsNew;
    }

    public void setGoodAspectsNew(String goodAspectsNew) {
        this.goodAspectsNew = goodAspectsNew;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFuzzySectionId() {
        return fuzzySectionId;
    }

    public void setFuzzySectionId(String fuzzySectionId) {
        this.fuzzySectionId = fuzzySectionId;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public String getIsInTeam() {
        return isInTeam;
    }

    public void setIsInTeam(String isInTeam) {
        this.isInTeam = isInTeam;
    }

    public String[] getVoucher() {
        return voucher;
    }

    /**
     * Stores the caller's array reference without copying, so later writes to that array, or to
     * the one returned by getVoucher, change this object's value too.
     */
    public void setVoucher(String[] voucher) {
        this.voucher = voucher;
    }

}
