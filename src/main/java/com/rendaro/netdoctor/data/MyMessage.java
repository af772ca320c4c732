/*
 * Holds one message entry as strings, with setters and getters that store and return each value
 * unchanged. Read state, time and jump target are all kept as raw text, so any comparison or
 * parsing is left to the code that reads them.
 */
package com.rendaro.netdoctor.data;

public class MyMessage {

	private String id;
	private String category;
	private String userId;
	private String content;
	private String readStatus;// "0" 已读,"1"未读
	private String deleteStatus;
	private String addTime;// 时间戳
	/**
	 * categoryCn is set independently of category, and nothing here derives one from the other.
	 */
	private String categoryCn;
	private String time;// 01:10
	/**
	 * jumpType and jumpValue are a pair of raw strings with no checks. Either may be null when its
	 * setter was never called.
	 */
	private String jumpType;   // 跳转定位
	private String jumpValue;


	public void setId(String id) {
		this.id = id;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public void setDeleteStatus(String deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setCategoryCn(String categoryCn) {
		this.categoryCn = categoryCn;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public String getCategory() {
		return category;
	}

	public String getUserId() {
		return userId;
	}

	public String getContent() {
		return content;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public String getDeleteStatus() {
		return deleteStatus;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getCategoryCn() {
		return categoryCn;
	}

	public String getTime() {
		return time;
	}

	public String getJumpType() {
		return jumpType;
	}

	public void setJumpType(String jumpType) {
		this.jumpType = jumpType;
	}

	public String getJumpValue() {
		return jumpValue;
	}

	public void setJumpValue(String jumpValue) {
		this.jumpValue = jumpValue;
	}
}
