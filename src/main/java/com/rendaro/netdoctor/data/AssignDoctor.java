/*
 * Holds one group doctor who can take a triage case: member id, name and Chinese level text,
 * read-only through getters.
 */
package com.rendaro.netdoctor.data;

/**
 * 可分诊的集团医生
 */
public class AssignDoctor {
    private String memberId;
    private String memberName;
    private String levelCn;

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getLevelCn() {
        return levelCn;
    }
}
