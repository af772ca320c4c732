package com.rendaro.netdoctor.data;

/**
 * One {teamId, lastUpdateTime} entry of the teamLastUpdateTimes list sent to the server.
 */
public class TeamInfo {

    private String teamId;
    private String lastUpdateTime;

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
