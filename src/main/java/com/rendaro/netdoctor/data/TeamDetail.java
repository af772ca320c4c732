/*
 * Team-detail record: edit-permission flags, a leader, a deputy and ordinary members, descriptive
 * text, counts and a chat-dot flag. All fields are strings or MemberInfo objects with plain
 * accessors. hasNewMessage is the only derived value, and it reads the chat flag.
 */
package com.rendaro.netdoctor.data;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 团队详情
 */

public class TeamDetail {
    // 修改信息的权限
    private String canModifyInfo;
    // 修改设置的权限
    private String canModifySettingInfo;

    /**
     * memberCount is a separate string. It is not computed from headManInfo, assistantManInfo or
     * memberInfo, so keep it in step when changing the members.
     */
    private String memberCount;// 成员数量
    /**
     * The leader and deputy are held apart from memberInfo. Either may be null when unset, and
     * memberInfo starts null rather than as an empty list.
     */
    private MemberInfo headManInfo;//组长
    private MemberInfo assistantManInfo;//副组长
    private ArrayList<MemberInfo> memberInfo;//普通成员

    private String area;//地区
    private String createTime;// 创建时间
    /**
     * Held as text like the other counts below, so convert it before doing arithmetic or comparing
     * numerically.
     */
    private String doctorApplyNum;// 医生申请数量
    private String goodAspectsNew;// 擅长
    /**
     * headManId and headManName are stored independently of headManInfo. Setting one does not
     * update the other.
     */
    private String headManId;// 组长id
    private String headManName;// 组长姓名
    private String introductionNew;// 简介
    private String sectionId;// 分类id
    private String sectionName;// 分类名称
    private String teamCard;// 团队二维码名片
    private String teamId;// 团队id
    /**
     * regnoNum and solutionNum are count strings kept as they were set. No getter converts them to
     * numbers.
     */
    private String regnoNum;
    private String solutionNum;
    private String teamChatRedPoint;//群聊红点，"1" 表示有新消息

    /**
     * Both permission flags are returned as raw strings. Unlike the chat flag, no helper turns
     * them into a boolean, so callers compare the text themselves.
     */
    public String getCanModifySettingInfo() {
        return canModifySettingInfo;
    }

    public void setCanModifySettingInfo(String canModifySettingInfo) {
        this.canModifySettingInfo = canModifySettingInfo;
    }

    public String getCanModifyInfo() {
        return canModifyInfo;
    }

    public void setCanModifyInfo(String canModifyInfo) {
        this.canModifyInfo = canModifyInfo;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public MemberInfo getHeadManInfo() {
        return headManInfo;
    }

    public void setHeadManInfo(MemberInfo headManInfo) {
        this.headManInfo = headManInfo;
    }

    public MemberInfo getAssistantManInfo() {
        return assistantManInfo;
    }

    public void setAssistantManInfo(MemberInfo assistantManInfo) {
        this.assistantManInfo = assistantManInfo;
    }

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

    public String getRegnoNum() {
        return regnoNum;
    }

    public void setRegnoNum(String regnoNum) {
        this.regnoNum = regnoNum;
    }

    public String getSolutionNum() {
        return solutionNum;
    }

    public void setSolutionNum(String solutionNum) {
        this.solutionNum = solutionNum;
    }

    public String getTeamChatRedPoint() {
        return teamChatRedPoint;
    }

    public void setTeamChatRedPoint(String teamChatRedPoint) {
        this.teamChatRedPoint = teamChatRedPoint;
    }

    /**
     * True only when teamChatRedPoint is exactly "1". TextUtils.equals accepts null, so an unset
     * flag, "0" or " 1" all give false rather than throwing.
     */
    public boolean hasNewMessage() {
        return TextUtils.equals("1", teamChatRedPoint);
    }
}
