/*
 * Describes one consultation entry as a flat set of strings, with getters and setters that store
 * and return each value unchanged. No field is parsed or checked here, so status, type and amounts
 * keep whatever text they were given and read as null until set.
 */
package com.rendaro.netdoctor.data;

public class Interrogation {

	private String interrogationId;
	private String askContent;
	/**
	 * status holds a raw code and statusName its display text. The two are set separately, and
	 * nothing here keeps them matched.
	 */
	private String status;
	private String statusName;
	/**
	 * askTime and askTimeCn are independent strings, and neither is derived from the other here.
	 */
	private String askTime;
	private String askTimeCn;
	private String patientName;
	/**
	 * isRepiedByPat is a string flag, not a boolean, so callers must compare its text themselves.
	 */
	private String isRepiedByPat;
	private String orderAmount;
	private String teamInter;
	private String type;

	public String getInterrogationId() {
		return interrogationId;
	}

	public void setInterrogationId(String interrogationId) {
		this.interrogationId = interrogationId;
	}

	public String getAskContent() {
		return askContent;
	}

	public void setAskContent(String askContent) {
		this.askContent = askContent;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getAskTime() {
		return askTime;
	}

	public void setAskTime(String askTime) {
		this.askTime = askTime;
	}

	public String getAskTimeCn() {
		return askTimeCn;
	}

	public void setAskTimeCn(String askTimeCn) {
		this.askTimeCn = askTimeCn;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getIsRepiedByPat() {
		return isRepiedByPat;
	}

	public void setIsRepiedByPat(String isRepiedByPat) {
		this.isRepiedByPat = isRepiedByPat;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getTeamInter() {
		return teamInter;
	}

	public void setTeamInter(String teamInter) {
		this.teamInter = teamInter;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
