/*
 * Sugar ORM record for one rapid-consultation message, with the same fields as the interrogation
 * message table except bizId in place of interrogationId. Only uuid is unique here; requestTime
 * has no constraint, so several rows may share a time. Every member is a plain getter or setter
 * with no checks.
 */
package com.rendaro.netdoctor.database;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;
import com.rendaro.netdoctor.NoProguard;

/**
 * <p/>
 * 类说明：急速问诊详情表格
 */
public class TableRapidConsultDetailRecord extends SugarRecord implements NoProguard {


    /**
     * The only unique column, so uuid alone identifies a row.
     */
    @Unique
    private String uuid;
    private String serverId;
    private String bizId;//问诊Id
    private String requestContent;//问诊请求内容

    /**
     * Plain text with no unique constraint, so two messages sent at the same time are both kept.
     */
    private String requestTime;//问诊请求时间

    /**
     * 文本图片语音的标记
     * TALK_DEFAULT //聊天默认文本类型
     * TALK_PIC //聊天是图片类型
     * TALK_AUDIO //聊天是语音类型
     */
    private String type;//TALK_DEFAULT //聊天默认文本类型 TALK_PIC //聊天是图片类型 TALK_AUDIO //聊天是语音类型
    private String imgfile;//聊天图标
    private String msgType;//消息类型   rich_text

    /**
     * Kept as text, like readStatus, so any numeric use needs parsing by the caller.
     */
    private String audioDuration;//录音时长
    /**
     * Set by callers on its own; nothing here derives it from requestTime.
     */
    private String requestTimeFormat;  //时间显示格式
    /**
     * Each flag is false on a new object. The setters drop the "is" prefix: setPlaying writes
     * isPlaying and setShowCutoffLine writes isShowCutoffLine.
     */
    private boolean isPlaying = false;//录音是否播放中
    private boolean isShowCutoffLine = false;
    private String readStatus;// 消息阅读状态 1已读 0 未读

    private String filePath;//文件绝对路径
    /**
     * 用户的 icon 图路径（含 resu_id）
     * <p/>
     * 消息是医生的还是用户的
     */
    private String userIcon;

    /**
     * 接诊医生ID
     */
    private String doctorId;

    /**
     * isSending and isSendfail are set separately; nothing here stops both from being true at
     * once.
     */
    private boolean isSending=false;//消息是否发送中
    private boolean isSendfail=false;//消息是否发送失败

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(String audioDuration) {
        this.audioDuration = audioDuration;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public boolean isShowCutoffLine() {
        return isShowCutoffLine;
    }

    public void setShowCutoffLine(boolean isShowCutoffLine) {
        this.isShowCutoffLine = isShowCutoffLine;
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

    public String getRequestTimeFormat() {
        return requestTimeFormat;
    }

    public void setRequestTimeFormat(String requestTimeFormat) {
        this.requestTimeFormat = requestTimeFormat;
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

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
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
