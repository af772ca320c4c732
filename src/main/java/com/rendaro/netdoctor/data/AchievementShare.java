/*
 * Mutable holder for one achievement info string, stored and returned without any checks.
 */
package com.rendaro.netdoctor.data;

public class AchievementShare {

    private String achievementInfo;

    public String getAchievementInfo() {
        return achievementInfo;
    }

    public void setAchievementInfo(String achievementInfo) {
        this.achievementInfo = achievementInfo;
    }
}
