/*
 * Groups what a doctor sees about a team they may apply to join: a team summary in TeamInfoBean, a
 * joined flag, and the member list. Each member entry is a FindDoctor record plus an expert flag.
 * The nested beans are static, so each can exist without an outer instance.
 */
package com.rendaro.netdoctor.data;

import java.util.List;

/**
 * A team seen by a doctor who may apply to join it.
 */
public class CheckTeamDetail {

    private TeamInfoBean teamInfo;
    /**
     * Compared as a string; "0" means not yet joined, and no other value is interpreted here.
     */
    private String isInTeam;// "0" 未加入
    private List<MemberListBean> memberList;

    public TeamInfoBean getTeamInfo() {
        return teamInfo;
    }

    public String getIsInTeam() {
        return isInTeam;
    }

    public List<MemberListBean> getMemberList() {
        return memberList;
    }

    public static class TeamInfoBean {
        private String teamCard;
        /**
         * A string, so parse it before doing any arithmetic with it.
         */
        private String memberCount;
        private String introductionNew;
        private String goodAspectsNew;

        public String getTeamCard() {
            return teamCard;
        }

        public String getMemberCount() {
            return memberCount;
        }

        public String getIntroductionNew() {
            return introductionNew;
        }

        public String getGoodAspectsNew() {
            return goodAspectsNew;
        }
    }

    /**
     * A FindDoctor record with its expert flag ("1" 首席专家).
     */
    public static class MemberListBean extends FindDoctor {
        private String expertFlag;

        public String getExpertFlag() {
            return expertFlag;
        }
    }
}
