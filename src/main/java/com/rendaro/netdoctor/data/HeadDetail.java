/*
 * Holds a team's detail record: head doctor, team card and texts, area, section, creation time,
 * team id, an application-count string and a list of MemberInfo entries. Accessors are bare, so
 * null, empty or non-numeric values pass through, and the member list is shared, not copied.
 */
package com.rendaro.netdoctor.data;

import java.util.ArrayList;

public class HeadDetail {

    private String headManName;
    private String teamCard;
    private String introductionNew;
    private String goodAspectsNew;
    private String area;

    private String sectionId;
    private String sectionName;
    private String createTime;
    private String headManId;
    /**
     * The count is kept as text; a caller using it as a number must parse it and handle null or
     * empty values.
     */
    private String doctorApplyNum;
    private String teamId;

    /**
     * This field is declared as ArrayList rather than List, so setMemberInfo accepts only
     * ArrayList instances. The getter hands back the same list object, so edits through it change
     * this detail, and the list is null until set.
     */
    private ArrayList<MemberInfo> memberInfo;

    public ArrayList<MemberInfo> getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(ArrayList<MemberInfo> memberInfo) {
        this.memberInfo = memberInfo;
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

    public String getDoctorApplyNum() {
        return doctorApplyNum;
    }

    public void setDoctorApplyNum(String doctorApplyNum) {
        this.doctorApplyNum = doctorApplyNum;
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
