package com.rendaro.netdoctor.data;

/**
 * 医生信息 Class Doctor
 */
public class Doctor {

	/**
	 * Sex values follow the field note: 1 male, 2 female.
	 */
	public static final String SEX_FEMALE = "2";
	public static final String SEX_MALE = "1";

	/**
	 * Fields default to "", so unset text shows as empty rather than null.
	 */
	public String doctorId = "";
	public String doctorName = "";
	/**
	 * doctor unique key
	 */
	public String doctorKey = "";
	public String sectionId = "";
	/**
	 * 科室名称
	 */
	public String sectionName = "";
	/**
	 * 级别名称
	 */
	public String levelCn = "";
	public String level = "";
	/**
	 * 出诊时间 workTime CN
	 */
	private String workTimeCn = "";
	
	public String workTime = "";
	/**
	 * 头像
	 */
	public String image = "";
	/**
	 * 价格
	 */
	public String fee = "";
	/**
	 * 医生注册状态
	 */
	public int docTorRegStatus = 0;
	/***
	 * 当前状态名称
	 */
	public String docTorRegStatusCn = "";
	/***
	 * 擅长
	 */
	public String goodAspects = "";
	/***
	 * 详细介绍
	 */
	public String introduction = "";

	/**
	 * 性别(1:男；2:女；)
	 */
	public String sex = "";

	/**
	 * @return the workTimeCn
	 */
	public String getWorkTimeCn() {
		// Adds a space after each 、. A null workTimeCn set through the setter makes this call
		// throw.
		return workTimeCn.replace("、", "、 ");
	}

	/**
	 * @param workTimeCn
	 *            the workTimeCn to set
	 */
	public void setWorkTimeCn(String workTimeCn) {
		this.workTimeCn = workTimeCn;
	}

}
