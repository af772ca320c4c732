/*
 * Plain bean for one consultation list entry holding ask content, title, status text, formatted
 * time, fee and a red-dot flag, exposed through matching getters and setters with no logic.
 */
package com.rendaro.netdoctor.data;

public class ConsultToMe {

	private String pictureConsultId;
	/**
	 * 状态名称
	 */
	private String statusCn;
	/**
	 * 问诊内容
	 */
	private String askContent;
	/**
	 * 问诊主题
	 */
	private String title;
	/**
	 * Stored and returned as given; null stays null, since no setter substitutes a default.
	 */
	private String askedDoctorId;
	/**
	 * 添加时间格式化
	 */
	private String addTimeFormat;
	/**
	 * 费用
	 */
	private String fee;
	/**
	 * 是否显示小红点
	 */
	private boolean redFlag;

	public String getPictureConsultId() {
		return pictureConsultId;
	}

	public void setPictureConsultId(String pictureConsultId) {
		this.pictureConsultId = pictureConsultId;
	}

	public String getAskedDoctorId() {
		return askedDoctorId;
	}

	public void setAskedDoctorId(String askedDoctorId) {
		this.askedDoctorId = askedDoctorId;
	}

	public String getAskContent() {
		return askContent;
	}

	public void setAskContent(String askContent) {
		this.askContent = askContent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatusCn() {
		return statusCn;
	}

	public void setStatusCn(String statusCn) {
		this.statusCn = statusCn;
	}

	public String getAddTimeFormat() {
		return addTimeFormat;
	}

	public void setAddTimeFormat(String addTimeFormat) {
		this.addTimeFormat = addTimeFormat;
	}

	/**
	 * Kept as text; parsing the amount is left to callers.
	 */
	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	/**
	 * An unset boolean, so false until setRedFlag(true) is called.
	 */
	public boolean isRedFlag() {
		return redFlag;
	}

	public void setRedFlag(boolean redFlag) {
		this.redFlag = redFlag;
	}

}
