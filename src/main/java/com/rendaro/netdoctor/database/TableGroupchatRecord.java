/*
 * Stores one group chat message as a Sugar ORM row: its ids, sender, content, display time,
 * message type, attachment paths and read status, plus boolean fields for audio playback, a cutoff
 * line and sending state. Sugar ORM maps every declared field that is not static or marked to be
 * ignored, so these booleans are saved with the row as they stand at save time. Most fields have a
 * getter and setter; doctorId can only be set and isShowCutoffLine only read.
 */
package com.rendaro.netdoctor.database;

import com.orm.SugarRecord;
import com.rendaro.netdoctor.NoProguard;

/**
 * <p>类说明：群聊记录表格</p>
 */
public class TableGroupchatRecord extends SugarRecord implements NoProguard {

    private String recId;//记录Id
    private String uuid;
    private String teamId;//群ID
    private String doctorId;//医生ID
    private String userId;//发送人ID
    private String userName;//发送人名称
    private String requestContent;//请求内容
    private String requestTime;//请求时间
    private String requestTimeFormat;//时间显示格式
    /**
     * Kept as free text; nothing here limits it to the three names in the comment, so code reading
     * it has to handle other values.
     */
    private String type;//TALK_DEFAULT TALK_PIC TALK_AUDIO
    private String imgfile;//聊天图标
    private String msgType;//消息类型
    /**
     * A string, so any arithmetic on the duration needs parsing first.
     */
    private String audioDuration;//录音时长
    private boolean isPlaying;//录音是否播放中
    /**
     * No setter exists for it in this class; a newly built object keeps the default false.
     */
    private boolean isShowCutoffLine;
    private String readStatus;//消息阅读状态 1已读 0 未读
    private String filePath;//文件绝对路径
    private String userIcon;//用户的 icon 图路径
    /**
     * isSending and isSendfail are set separately, so nothing in this class keeps them from being
     * true together or both false.
     */
    private boolean isSending;//消息是否发送中
    private boolean isSendfail;//消息是否发送失败

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRequestContent() {
        return requestContent;
    }

    public void setRequestContent(String requestContent) {
        this.requestContent = requestContent;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public String getRequestTimeFormat() {
        return requestTimeFormat;
    }

    public void setRequestTimeFormat(String requestTimeFormat) {
        this.requestTimeFormat = requestTimeFormat;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImgfile() {
        return imgfile;
    }

    public void setImgfile(String imgfile) {
        this.imgfile = imgfile;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(String audioDuration) {
        this.audioDuration = audioDuration;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Writes the field directly; like the other setters it does not touch the database, which
     * takes a separate save call.
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isShowCutoffLine() {
        return isShowCutoffLine;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public boolean isSending() {
        return isSending;
    }

    public void setSending(boolean sending) {
        isSending = sending;
    }

    public boolean isSendfail() {
        return isSendfail;
    }

    public void setSendfail(boolean sendfail) {
        isSendfail = sendfail;
    }
}
