/*
 * Bundles the data for one consultation detail screen: a nested detail object, a list of reversion
 * entries and a set of string flags for buttons. Two helpers turn the answer and voice flags into
 * booleans, and each has its own rule for a missing value.
 */
package com.rendaro.netdoctor.data;

import java.util.List;

public class InterrogationDetail {

	private String answerButtonInfo;
	private String isShowTriageButton;
	private String isShowTriageButtonInfo;
	private InterrogationDetailDetail detail;
	private List<InterrogationDetailReversion> list;

	private String answerButton;        // 回复按钮状态
	private String leftCloseHour;       // 剩余关闭时间
	private String voiceButton;         // 语音按钮状态 1为显示 0不显示

	public String getAnswerButtonInfo() {
		return answerButtonInfo;
	}

	public void setAnswerButtonInfo(String answerButtonInfo) {
		this.answerButtonInfo = answerButtonInfo;
	}

	public String getIsShowTriageButton() {
		return isShowTriageButton;
	}

	public void setIsShowTriageButton(String isShowTriageButton) {
		this.isShowTriageButton = isShowTriageButton;
	}

	public String getIsShowTriageButtonInfo() {
		return isShowTriageButtonInfo;
	}

	public void setIsShowTriageButtonInfo(String isShowTriageButtonInfo) {
		this.isShowTriageButtonInfo = isShowTriageButtonInfo;
	}

	public InterrogationDetailDetail getDetail() {
		return detail;
	}

	public void setDetail(InterrogationDetailDetail detail) {
		this.detail = detail;
	}

	/**
	 * Returns the stored list reference itself, which is null when none was set.
	 */
	public List<InterrogationDetailReversion> getList() {
		return list;
	}

	public void setList(List<InterrogationDetailReversion> list) {
		this.list = list;
	}

	public String getAnswerButton() {
		return answerButton;
	}

	public void setAnswerButton(String answerButton) {
		this.answerButton = answerButton;
	}

	/**
	 * True only for the exact text "1". A null, "0" or any other value gives false and hides the
	 * answer button.
	 */
	public boolean showAnswerButton() {
		return "1".equals(answerButton);
	}


	public String getLeftCloseHour() {
		return leftCloseHour;
	}

	public void setLeftCloseHour(String leftCloseHour) {
		this.leftCloseHour = leftCloseHour;
	}


	public String getVoiceButton() {
		return voiceButton;
	}

	/**
	 * Unlike showAnswerButton, a missing flag counts as shown. A null or "1" gives true, while "0"
	 * or any other text gives false.
	 */
	public boolean isShowVoiceButton() {
		return voiceButton == null || "1".equals(voiceButton);
	}

	public void setVoiceButton(String voiceButton) {
		this.voiceButton = voiceButton;
	}


}
