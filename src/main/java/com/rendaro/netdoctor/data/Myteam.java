/*
 * Describes one team entry as strings, with getters and setters that store values unchanged and
 * one helper that turns the chat flag into a boolean. It implements Serializable, so each instance
 * can be serialized whole, and every field is a String.
 */
package com.rendaro.netdoctor.data;

import android.text.TextUtils;

import java.io.Serializable;

public class Myteam implements Serializable {

	private String clickFlag;

	public String getClickFlag() {
		return clickFlag;
	}

	public void setClickFlag(String clickFlag) {
		this.clickFlag = clickFlag;
	}

	private String clickMessage;

	public String getClickMessage() {
		return clickMessage;
	}

	public void setClickMessage(String clickMessage) {
		this.clickMessage = clickMessage;
	}

	private String headManId;
	
	public String getHeadManId() {
		return headManId;
	}

	public void setHeadManId(String headManId) {
		this.headManId = headManId;
	}

	private String teamCard;	// 1表示显示医团木桥卡按钮  0表示不显示 
	
	public String getTeamCard() {
		return teamCard;
	}

	public void setTeamCard(String teamCard) {
		this.teamCard = teamCard;
	}

	private String isOwnTeam;
	// 是否是自己的团 1表示是自己的团0表示不是自己的团
	public String getIsOwnTeam() {
		return isOwnTeam;
	}

	public void setIsOwnTeam(String isOwnTeam) {
		this.isOwnTeam = isOwnTeam;
	}

	private String teamId;
	
	
	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	private String teamChatRedPoint;	// 1表示有聊天信息  0表示没有

	public String getTeamChatRedPoint() {
		return teamChatRedPoint;
	}

	public void setTeamChatRedPoint(String teamChatRedPoint) {
		this.teamChatRedPoint = teamChatRedPoint;
	}

	/**
	 * TextUtils.equals treats null as unequal to "1", so a missing flag reads as no new message.
	 * Only the exact text "1" gives true.
	 */
	public boolean hasNewMessage() {
		return TextUtils.equals("1", teamChatRedPoint);
	}
}
