/*
 * Holds one video consultation entry as a flat set of strings and two ints, and the whole object
 * can be serialized. Every accessor stores or returns its field unchanged except getSexCn, which
 * turns the raw sex code into a display label with the same mapping as VideoDetail. Unlike
 * VideoDetail, this class has no nested objects, and imgfile is a single String.
 */
package com.rendaro.netdoctor.data;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Because the class implements Serializable, every non-transient field below is written out when
 * an instance is serialized, including orderId and isRepiedByPat declared further down. All of
 * them are String or int, which Java can serialize directly.
 */
public class VideoInterrogation implements Serializable {
	/**
	 * orderAmount is a primitive int, so an unset value reads as 0, not null.
	 */
	private int orderAmount;
	private String visitId;
	private String clinicType;
	private String hospitalId;
	private String doctorId;
	private String oldFee;
	private String seeDoctorEndTime;
	private String deleteStatus;
	private String id;
	private String checkReport;
	private String cureTime;
	private String askContent;
	private String patientName;
	private String serialNum;
	private String address;
	private String doctorLevel;
	private String age;
	private String noticeText;
	private String successSerialNum;
	private String zdDoctor;
	private String registerStatus;
	/**
	 * isAppraised is also an int and reads as 0 when never set.
	 */
	private int isAppraised;
	private String applysSeeDoctorTime;
	/**
	 * A single String here, whereas VideoDetail keeps imgfile as a List of strings; this class
	 * does no conversion between the two.
	 */
	private String imgfile;
	private String cliniclabel;
	private String seeDoctorBeginTime;
	private String userId;
	private String sex;// 性别 1:男 2:女
	private String registerCn;
	private String seeDoctorTime;
	private String type;
	private String timeType;
	private String patientId;
	private String fee;
	private String addTime;
	private String regnoDate;
	private String regnoId;
	private String cardNo;
	private String sectionId;
	private String subsidiesFlag;
	private String sectionName;
	private String doctorName;
	/**
	 * 预计就诊时间
	 */
	private String seeDoctorTimeFormat;

	/**
	 * Returns the stored text as is; this class does no date formatting.
	 */
	public String getSeeDoctorTimeFormat() {
		return seeDoctorTimeFormat;
	}

	public void setSeeDoctorTimeFormat(String seeDoctorTimeFormat) {
		this.seeDoctorTimeFormat = seeDoctorTimeFormat;
	}

	private String subStatusName;
	private String triageDoc;
	/**
	 * 是否显示展示小红点
	 */
	private String isDisplayRed;

	public String getTriageDoc() {
		return triageDoc;
	}

	public void setTriageDoc(String triageDoc) {
		this.triageDoc = triageDoc;
	}

	/**
	 * Returned as a raw string; this class does not decide which value means the dot is shown.
	 */
	public String getIsDisplayRed() {
		return isDisplayRed;
	}

	public void setIsDisplayRed(String isDisplayRed) {
		this.isDisplayRed = isDisplayRed;
	}

	public String getRegnoId() {
		return regnoId;
	}

	public void setRegnoId(String regnoId) {
		this.regnoId = regnoId;
	}

	/**
	 * Same mapping as VideoDetail.getSexCn: "1" gives 男, "2" gives 女, and null, "" or any other
	 * code such as "0" falls back to 男. The empty check runs first, so the equals calls below
	 * never run on null.
	 */
	public String getSexCn() {
		if (TextUtils.isEmpty(sex)) {
			return "男";
		}
		if (sex.equals("1")) {
			return "男";
		}
		if (sex.equals("2")) {
			return "女";
		}
		// Reached for any code other than exactly "1" or "2", for example "3", or "2 " with a
		// trailing space, which equals does not match.
		return "男";
	}

	public void setRegnoDate(String regnoDate) {
		this.regnoDate = regnoDate;
	}

	public void setDoctorLevel(String doctorLevel) {
		this.doctorLevel = doctorLevel;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	/**
	 * orderId is declared just below this setter; the order has no effect.
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	private String orderId;

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public void setTimeType(String timeType) {
		this.timeType = timeType;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setSubsidiesFlag(String subsidiesFlag) {
		this.subsidiesFlag = subsidiesFlag;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	/**
	 * Accepts any int, including negatives; no range is checked.
	 */
	public void setOrderAmount(int orderAmount) {
		this.orderAmount = orderAmount;
	}

	public void setVisitId(String visitId) {
		this.visitId = visitId;
	}

	public void setClinicType(String clinicType) {
		this.clinicType = clinicType;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public void setOldFee(String oldFee) {
		this.oldFee = oldFee;
	}

	public void setSeeDoctorEndTime(String seeDoctorEndTime) {
		this.seeDoctorEndTime = seeDoctorEndTime;
	}

	public void setDeleteStatus(String deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCheckReport(String checkReport) {
		this.checkReport = checkReport;
	}

	public void setCureTime(String cureTime) {
		this.cureTime = cureTime;
	}

	public void setAskContent(String askContent) {
		this.askContent = askContent;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setSeeDoctorTime(String seeDoctorTime) {
		this.seeDoctorTime = seeDoctorTime;
	}

	public void setRegisterCn(String registerCn) {
		this.registerCn = registerCn;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSeeDoctorBeginTime(String seeDoctorBeginTime) {
		this.seeDoctorBeginTime = seeDoctorBeginTime;
	}

	public void setCliniclabel(String cliniclabel) {
		this.cliniclabel = cliniclabel;
	}

	public void setImgfile(String imgfile) {
		this.imgfile = imgfile;
	}

	public void setApplysSeeDoctorTime(String applysSeeDoctorTime) {
		this.applysSeeDoctorTime = applysSeeDoctorTime;
	}

	/**
	 * Any int is stored; the class does not limit it to particular values.
	 */
	public void setIsAppraised(int isAppraised) {
		this.isAppraised = isAppraised;
	}

	public void setRegisterStatus(String registerStatus) {
		this.registerStatus = registerStatus;
	}

	public void setZdDoctor(String zdDoctor) {
		this.zdDoctor = zdDoctor;
	}

	public void setSuccessSerialNum(String successSerialNum) {
		this.successSerialNum = successSerialNum;
	}

	public void setNoticeText(String noticeText) {
		this.noticeText = noticeText;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getRegnoDate() {
		return regnoDate;
	}

	public String getDoctorLevel() {
		return doctorLevel;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPatientId() {
		return patientId;
	}

	public String getFee() {
		return fee;
	}

	public String getTimeType() {
		return timeType;
	}

	public String getType() {
		return type;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getSubsidiesFlag() {
		return subsidiesFlag;
	}

	public String getSectionName() {
		return sectionName;
	}

	public String getDoctorName() {
		return doctorName;
	}

	/**
	 * Returns 0 if setOrderAmount was never called.
	 */
	public int getOrderAmount() {
		return orderAmount;
	}

	public String getVisitId() {
		return visitId;
	}

	public String getClinicType() {
		return clinicType;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public String getOldFee() {
		return oldFee;
	}

	public String getSeeDoctorEndTime() {
		return seeDoctorEndTime;
	}

	public String getDeleteStatus() {
		return deleteStatus;
	}

	public String getId() {
		return id;
	}

	public String getCheckReport() {
		return checkReport;
	}

	public String getCureTime() {
		return cureTime;
	}

	public String getAskContent() {
		return askContent;
	}

	public String getPatientName() {
		return patientName;
	}

	public String getSerialNum() {
		return serialNum;
	}

	public String getAddress() {
		return address;
	}

	public String getSeeDoctorTime() {
		return seeDoctorTime;
	}

	public String getRegisterCn() {
		return registerCn;
	}

	public String getSex() {
		return sex;
	}

	public String getSectionId() {
		return sectionId;
	}

	public String getUserId() {
		return userId;
	}

	public String getSeeDoctorBeginTime() {
		return seeDoctorBeginTime;
	}

	public String getCliniclabel() {
		return cliniclabel;
	}

	public String getImgfile() {
		return imgfile;
	}

	public String getApplysSeeDoctorTime() {
		return applysSeeDoctorTime;
	}

	/**
	 * Returns 0 when never set, like any unset int field.
	 */
	public int getIsAppraised() {
		return isAppraised;
	}

	public String getRegisterStatus() {
		return registerStatus;
	}

	public String getZdDoctor() {
		return zdDoctor;
	}

	public String getSuccessSerialNum() {
		return successSerialNum;
	}

	public String getNoticeText() {
		return noticeText;
	}

	public String getAge() {
		return age;
	}

	public String getSubStatusName() {
		return subStatusName;
	}

	public void setSubStatusName(String subStatusName) {
		this.subStatusName = subStatusName;
	}

	/**
	 * isRepiedByPat is declared after its accessors and is null until set; like the other fields,
	 * it is part of the serialized state.
	 */
	public String getIsRepiedByPat() {
		return isRepiedByPat;
	}

	public void setIsRepiedByPat(String isRepiedByPat) {
		this.isRepiedByPat = isRepiedByPat;
	}

	private String isRepiedByPat;

}
