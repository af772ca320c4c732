/*
 * Abstract base for one chat message. It holds the sender side, message kind, content, audio,
 * image paths, read state and send progress, and subclasses override the type, unread and icon
 * rules. Identity rests on two values: uuid, which setUuid and getUuid fill with a random UUID
 * when empty, and requestTime. equals treats two records of the same concrete class as one when
 * either value matches. Read state is the string "0" or "1", and isUnread counts anything but "1"
 * as unread.
 */
package com.rendaro.netdoctor.data;

import android.text.TextUtils;

import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.R;

import java.util.List;
import java.util.UUID;

public abstract class ChatRecord implements NoProguard {

	public static final String READ_STATUS_UNREAD = "0";
	public static final String READ_STATUS_READED = "1";

	private String bizId;
	protected String uuid;
	protected String requestTime;
	protected String requestTimeFormat;
	protected String type;
	protected String userIcon;
	protected String msgType;
	protected String requestContent;
	protected String audioDuration;
	protected boolean isPlaying;
	/**
	 * Starts as unread, so a record built without a status reports isUnread true until it is set
	 * to READ_STATUS_READED.
	 */
	protected String readStatus = READ_STATUS_UNREAD;
	private String delStatus;
	protected boolean isSending;
	protected boolean isSendfail;
	protected List<String> filePath;// 图片本地地址列表
	protected String imgfile;// 图片本地地址
	protected boolean showCutoffLine;

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	/**
	 * 未设置 uuid 时返回一个新生成的随机值
	 */
	public String getUuid() {
		// The generated value is not stored, so two calls on a record without a uuid return
		// different strings.
		return TextUtils.isEmpty(uuid) ? UUID.randomUUID().toString() : uuid;
	}

	public void setUuid(String uuid) {
		// Null or empty input is replaced by a random UUID, so after this setter runs the field is
		// never empty.
		this.uuid = TextUtils.isEmpty(uuid) ? UUID.randomUUID().toString() : uuid;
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

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getMsgType() {
		return msgType;
	}

	/**
	 * 1 文本 2 图片 3 语音
	 */
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getRequestContent() {
		return requestContent;
	}

	public void setRequestContent(String requestContent) {
		this.requestContent = requestContent;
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

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public boolean isUnread() {
		// Only the exact string "1" counts as read; null, "0" or any other value is unread.
		return !READ_STATUS_READED.equals(readStatus);
	}

	public String getReadStatus() {
		return this.readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public String getUserName() {
		return "";
	}

	public boolean isSending() {
		return isSending;
	}

	public void setSending(boolean isSending) {
		this.isSending = isSending;
	}

	public boolean isSendfail() {
		return isSendfail;
	}

	public void setSendfail(boolean isSendfail) {
		this.isSendfail = isSendfail;
	}

	public List<String> getFilePath() {
		return filePath;
	}

	public void setFilePath(List<String> filePath) {
		this.filePath = filePath;
	}

	public String getImgfile() {
		return imgfile;
	}

	public void setImgfile(String imgfile) {
		this.imgfile = imgfile;
	}

	public boolean isShowCutoffLine() {
		return showCutoffLine;
	}

	public void setShowCutoffLine(boolean showCutoffLine) {
		this.showCutoffLine = showCutoffLine;
	}

	public int getDefaultUserIconResId() {
		// Chooses the icon by comparing type with Constants.DOCTOR ("1"); any other type, null
		// included, gets ico_ykh.
		return TextUtils.equals(type, Constants.DOCTOR) ? R.drawable.ico_yky : R.drawable.ico_ykh;
	}

	public String getDelStatus() {
		return delStatus;
	}

	public void setDelStatus(String delStatus) {
		this.delStatus = delStatus;
	}

	@Override
	public boolean equals(Object o) {
		// Comparing classes exactly makes records of different subclasses unequal even when uuid
		// and time match, and this check also covers null.
		if (o == null || !o.getClass().equals(getClass())) {
			return false;
		} else if (this == o) {
			return true;
		} else {
			// uuid 或 requestTime 任一相同即视为同一条记录
			ChatRecord other = (ChatRecord) o;
			// When either record lacks a uuid, getUuid yields a fresh random string here, so in
			// practice the match falls to requestTime.
			boolean otherUuidEquals = TextUtils.equals(getUuid(), other.getUuid());
			boolean otherRequestTimeEquals = TextUtils.equals(getRequestTime(), other.getRequestTime());
			return otherUuidEquals || otherRequestTimeEquals;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("requestContent:").append(getRequestContent()).append(",");
		sb.append("requestTime:").append(getRequestTime());
		sb.append("}");
		return sb.toString();
	}

}
