/*
 * Plain bean for one consultation list entry that names the asked doctor. It holds a title, status
 * text, formatted time, fee and a red-dot flag, all set and read through matching getters and
 * setters with no logic between them.
 */
package com.rendaro.netdoctor.data;

public class ConsultMeTo {

	/**
	 * The consultation id and askedDoctorId are kept as strings exactly as supplied; nothing here
	 * checks them for emptiness.
	 */
	private String pictureConsultId;
	/**
	 * 医生姓名
	 */
	private String doctorName;
	/**
	 * 科室名称
	 */
	private String sectionName;
	/**
	 * 医生级别名称
	 */
	private String levelCn;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 被咨询医生id
	 */
	private String askedDoctorId;
	/**
	 * 状态名称
	 */
	private String statusCn;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getLevelCn() {
		return levelCn;
	}

	public void setLevelCn(String levelCn) {
		this.levelCn = levelCn;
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
	 * Fee is returned as the stored string, so any number parsing or currency formatting is up to
	 * the caller.
	 */
	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	/**
	 * Defaults to false until setRedFlag is called, since it is an unset boolean field.
	 */
	public boolean isRedFlag() {
		return redFlag;
	}

	public void setRedFlag(boolean redFlag) {
		this.redFlag = redFlag;
	}

}
