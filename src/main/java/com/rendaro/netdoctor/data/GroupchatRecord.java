/*
 * Extends ChatRecord with a doctor-group chat record's own id and team id, plus the sender's user
 * id and name, each with a setter.
 */
package com.rendaro.netdoctor.data;

/**
 * 医生集团群聊记录
 */
public class GroupchatRecord extends ChatRecord {

    private String id;
    private String teamId;
    private String userId;
    private String userName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Overrides ChatRecord's name lookup so that it returns this record's own userName field.
     */
    @Override
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
