/*
 * Holds the details of one video consultation as plain strings, with nested types for the
 * medical-record data. Three getters, for MedicalInformation, PatientInfo and BloodPressure,
 * create and store an empty object when their field is null. Callers can therefore chain into them
 * without null checks. Several patient fields exist twice, once on the outer object and once
 * inside PatientInfo, and nothing here keeps the two copies in step. Only getSexCn derives a
 * value; every other accessor returns or stores its field unchanged.
 */
package com.rendaro.netdoctor.data;

import android.text.TextUtils;

import com.rendaro.netdoctor.NoProguard;

import java.util.List;

/**
 * 视频问诊详情数据实体
 */
public class VideoDetail {
	/**
	 * zdDoctor is stored and returned as given; nothing in this class reads or checks it.
	 */
	private String zdDoctor;
	/**
	 * 患者ID
	 */
	private String patientId;
	/**
	 * bizId, like the other identifiers here, is a String with no format check and stays null
	 * until set.
	 */
	private String bizId;
	/**
	 * 就诊日期
	 */
	private String applysSeeDoctorTime;
	/**
	 * 预约挂号
	 */
	private String registerCn;
	/**
	 * 就诊时段
	 */
	private String seeDoctorTime;
	/**
	 * 科室
	 */
	private String sectionName;
	/**
	 * 就诊医院
	 */
	private String hospitalId;
	/**
	 * type and bizType are separate fields with separate accessors; setting one leaves the other
	 * unchanged.
	 */
	private String type;
	private String bizType;
	/**
	 * 患者既往检查图片路径
	 */
	private List<String> imgfile;
	/**
	 * 参与就诊医生Id
	 */
	private String doctorId;
	/**
	 * 问诊内容
	 */
	private String askContent;
	private String userId;
	/**
	 * 患者姓名
	 */
	private String patientName;
	/**
	 * 就诊状态
	 */
	private String registerStatus;
	private String teamId;
	/**
	 * 医生头衔
	 */
	private String doctorLevel;
	/**
	 * 参与就诊医生名字
	 */
	private String doctorName;

	/**
	 * sex holds the raw code string: getSex returns it untouched, while getSexCn turns it into a
	 * display label.
	 */
	private String sex;
	/**
	 * age is a String on this object but an int inside PatientInfo; the two are independent, so a
	 * setAge call on one does not change the other.
	 */
	private String age;
	/**
	 * Each flag from here on is a String, not a boolean, and no method here parses it, so callers
	 * must compare the raw text themselves.
	 */
	private String isExpired;
	/**
	 * isExpiredMsg pairs with isExpired but is stored separately; either can be set without the
	 * other.
	 */
	private String isExpiredMsg;
	/**
	 * 接通视频问诊
	 */
	private String isConnectVideo;
	private String isConnectVideoMsg;
	/**
	 * startVideoButton is held as a raw String like the other button fields, with no default.
	 */
	private String startVideoButton;
	/**
	 * 结束就诊
	 */
	private String endNextUpButton;
	/**
	 * This field and the next spell "Nect" while endNextUpButton spells "Next"; each accessor
	 * follows its own field's spelling, so renaming a field here also renames a public method.
	 */
	private String endNectUpButtonEnable;
	private String endNectUpButtonEnableMsg;
	/**
	 * treatmentExperience is declared here with its accessors right after; it is stored exactly as
	 * given.
	 */
	private String treatmentExperience;
	public String getTreatmentExperience() {
		return treatmentExperience;
	}

	public void setTreatmentExperience(String treatmentExperience) {
		this.treatmentExperience = treatmentExperience;
	}

	/**
	 * 电子病历 Begin
	 */
	private MedicalInformation medicalInformation;
	/**
	 * 患者信息
	 */
	private PatientInfo patientInfo;
	/**
	 * 用药情况 （诊前）
	 */
	private String medication;
	
	/**
	 * Never returns null: on the first call with no value it creates an empty MedicalInformation
	 * and keeps it, so later calls return that same object and edits made through it persist.
	 * Merely reading can therefore change this instance.
	 */
	public MedicalInformation getMedicalInformation() {
		if (medicalInformation == null) {
			medicalInformation = new MedicalInformation();
		}
		return medicalInformation;
	}

	/**
	 * Passing null is allowed; the next getMedicalInformation call then builds a fresh empty
	 * instance instead of returning null.
	 */
	public void setMedicalInformation(MedicalInformation medicalInformation) {
		this.medicalInformation = medicalInformation;
	}

	/**
	 * Same lazy pattern as getMedicalInformation: a missing PatientInfo is replaced by a stored
	 * empty one, so repeated calls share one object.
	 */
	public PatientInfo getPatientInfo() {
		if (patientInfo == null) {
			patientInfo = new PatientInfo();
		}
		return patientInfo;
	}

	/**
	 * Passing null resets the field, so the next getPatientInfo call creates a new empty
	 * PatientInfo.
	 */
	public void setPatientInfo(PatientInfo patientInfo) {
		this.patientInfo = patientInfo;
	}

	/**
	 * Vital signs for the record: two string readings plus a blood pressure object that is created
	 * on demand.
	 */
	public static class MedicalInformation implements NoProguard{
		/**
		 * Creates and stores an empty BloodPressure when none is set, so
		 * getBloodPressure().getHigh() on an empty record yields null instead of throwing.
		 */
		public BloodPressure getBloodPressure() {
			if (bloodPressure == null) {
				bloodPressure = new BloodPressure();
			}
			return bloodPressure;
		}

		public void setBloodPressure(BloodPressure bloodPressure) {
			this.bloodPressure = bloodPressure;
		}

		private BloodPressure bloodPressure;

		public String getRespiratoryRate() {
			return respiratoryRate;
		}

		public void setRespiratoryRate(String respiratoryRate) {
			this.respiratoryRate = respiratoryRate;
		}

		public String getSphygmus() {
			return sphygmus;
		}

		public void setSphygmus(String sphygmus) {
			this.sphygmus = sphygmus;
		}

		/**
		 * Both readings are free-form strings; no unit or numeric range is checked.
		 */
		private String respiratoryRate;
		private String sphygmus;

	}

	/**
	 * 患者信息
	 */
	public static class PatientInfo implements NoProguard{
		/**
		 * 血型
		 */
		private String bloodType;
		/**
		 * 患者身高
		 */
		private String height;
		/**
		 * 患者体重
		 */
		private String weight;

		/**
		 * Height and weight are strings with no unit or range check; each is null until set.
		 */
		public String getHeight() {
			return height;
		}

		public void setHeight(String height) {
			this.height = height;
		}

		public String getWeight() {
			return weight;
		}

		public void setWeight(String weight) {
			this.weight = weight;
		}

		public String getBloodType() {
			return bloodType;
		}

		public void setBloodType(String bloodType) {
			this.bloodType = bloodType;
		}

		/**
		 * 过敏史
		 */
		private String allergies;
		/**
		 * 姓名
		 */
		private String patientName;
		/**
		 * 患者id
		 */
		private String patientId;
		/**
		 * 地址
		 */
		private String areaName;
		/**
		 * 病史
		 */
		private String historyDisease;
		/**
		 * 性别
		 */
		private String sex;
		/**
		 * 家族病史
		 */
		private String familyHistory;
		/**
		 * Unlike the outer age, this is a primitive int, so an unset value reads as 0 rather than
		 * null.
		 */
		private int age;

		public void setAllergies(String allergies) {
			this.allergies = allergies;
		}

		public void setPatientName(String patientName) {
			this.patientName = patientName;
		}

		public void setPatientId(String patientId) {
			this.patientId = patientId;
		}

		public void setAreaName(String areaName) {
			this.areaName = areaName;
		}

		public void setHistoryDisease(String historyDisease) {
			this.historyDisease = historyDisease;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public void setFamilyHistory(String familyHistory) {
			this.familyHistory = familyHistory;
		}

		/**
		 * Any int is accepted, including 0 and negatives.
		 */
		public void setAge(int age) {
			this.age = age;
		}

		public String getAllergies() {
			return allergies;
		}

		public String getPatientName() {
			return patientName;
		}

		public String getPatientId() {
			return patientId;
		}

		public String getAreaName() {
			return areaName;
		}

		public String getHistoryDisease() {
			return historyDisease;
		}

		public String getSex() {
			return sex;
		}

		public String getFamilyHistory() {
			return familyHistory;
		}

		/**
		 * Returns 0 when setAge was never called, so a 0 cannot be told apart from an unset age.
		 */
		public int getAge() {
			return age;
		}
	}

	/**
	 * Holds a low and a high reading as strings; nothing checks that either is numeric or that low
	 * is below high.
	 */
	public static class BloodPressure implements NoProguard{
		public String getLow() {
			return low;
		}

		public void setLow(String low) {
			this.low = low;
		}

		public String getHigh() {
			return high;
		}

		public void setHigh(String high) {
			this.high = high;
		}

		private String low;
		private String high;
	}

	/**
	 * 电子病历 End
	 */
	/**
	 * 添加电子病历 Begin
	 */
	private String addEMRButton;
	/**
	 * addEMRButtonEnable and addEMRButtonDisableMsg go with addEMRButton; all three are raw
	 * strings, and no rule ties them together.
	 */
	private String addEMRButtonEnable;
	private String addEMRButtonDisableMsg;
	/**
	 * 编辑电子病历 Begin
	 */
	private String editEMRButton;
	/**
	 * The edit-record flag and message mirror the add-record pair above, again as raw strings.
	 */
	private String editEMRButtonEnable;
	private String editEMRButtonDisableMsg;
	/**
	 * 确认出诊时间
	 */
	private String confirmSeeDocTimeButton;
	/**
	 * 修改出诊时间
	 */
	private String chgSeeDocTimeButton;
	/**
	 * These six fields are the outer copies. PatientInfo has its own allergies, areaName and
	 * familyHistory, and setting either copy leaves the other unchanged.
	 */
	private String isCuredContent;
	private String illnessConditionContent;
	private String otherTreatment;
	private String allergies;
	private String areaName;
	private String familyHistory;

	/**
	 * 专科病情简述 诊前
	 */
	public String getIsCuredContent() {
		return isCuredContent;
	}

	/**
	 * 设置 专科病情简述
	 * @param isCuredContent txt
	 */
	public void setIsCuredContent(String isCuredContent) {
		this.isCuredContent = isCuredContent;
	}

	/**
	 * 病史和发病经过 诊前
	 * @return
	 */
	public String getIllnessConditionContent() {
		return illnessConditionContent;
	}

	/**
	 * 病史和发病经过 诊前
	 * @param illnessConditionContent
	 */
	public void setIllnessConditionContent(String illnessConditionContent) {
		this.illnessConditionContent = illnessConditionContent;
	}

    /**
     * 性别 诊前
     * @return
     */
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
	/**
	 * 性别 诊前
	 * @return
	 */
	public String getSexCn() {
		// Maps the raw code to a label: "1" gives 男, "2" gives 女, and null, empty or any other
		// value such as "0" or "3" falls through to 男. TextUtils.isEmpty covers both null and "".
		if (TextUtils.isEmpty(sex)) {
			return "男";
		}
		// sex cannot be null here because the empty check above has already returned for null.
		if (sex.equals("1")) {
			return "男";
		}
		if (sex.equals("2")) {
			return "女";
		}
		// This is the fallback for any code the two checks miss, for example "3", or " 1" with a
		// leading space, which equals does not match.
		return "男";
	}
	/**
	 * 年龄 诊前
	 * @return
	 */
	public String getAge() {
		// Returns the outer String age, which may be null and is independent of PatientInfo's int
		// age.
		return age;
	}
	/**
	 * 年龄 诊前
	 * @param age
	 */
	public void setAge(String age) {
		this.age = age;
	}
	/**
	 * 结束就诊
	 */
	public String getEndNectUpButtonEnable() {
		// Returns the raw enable string; this class gives it no meaning, so callers decide which
		// value counts as enabled.
		return endNectUpButtonEnable;
	}

	public void setEndNectUpButtonEnable(String endNectUpButtonEnable) {
		this.endNectUpButtonEnable = endNectUpButtonEnable;
	}

	public String getEndNectUpButtonEnableMsg() {
		return endNectUpButtonEnableMsg;
	}

	public void setEndNectUpButtonEnableMsg(String endNectUpButtonEnableMsg) {
		this.endNectUpButtonEnableMsg = endNectUpButtonEnableMsg;
	}

	public String getAddEMRButtonEnable() {
		return addEMRButtonEnable;
	}

	public void setAddEMRButtonEnable(String addEMRButtonEnable) {
		this.addEMRButtonEnable = addEMRButtonEnable;
	}

	public String getEditEMRButtonEnable() {
		return editEMRButtonEnable;
	}

	public void setEditEMRButtonEnable(String editEMRButtonEnable) {
		this.editEMRButtonEnable = editEMRButtonEnable;
	}

	public String getAddEMRButtonDisableMsg() {
		return addEMRButtonDisableMsg;
	}

	public void setAddEMRButtonDisableMsg(String addEMRButtonDisableMsg) {
		this.addEMRButtonDisableMsg = addEMRButtonDisableMsg;
	}

	public String getEditEMRButtonDisableMsg() {
		return editEMRButtonDisableMsg;
	}

	public void setEditEMRButtonDisableMsg(String editEMRButtonDisableMsg) {
		this.editEMRButtonDisableMsg = editEMRButtonDisableMsg;
	}

	public String getEditEMRButton() {
		return editEMRButton;
	}

	public void setEditEMRButton(String editEMRButton) {
		this.editEMRButton = editEMRButton;
	}

	public String getConfirmSeeDocTimeButton() {
		return confirmSeeDocTimeButton;
	}

	public void setConfirmSeeDocTimeButton(String confirmSeeDocTimeButton) {
		this.confirmSeeDocTimeButton = confirmSeeDocTimeButton;
	}

	public String getChgSeeDocTimeButton() {
		return chgSeeDocTimeButton;
	}

	public void setChgSeeDocTimeButton(String chgSeeDocTimeButton) {
		this.chgSeeDocTimeButton = chgSeeDocTimeButton;
	}

	public String getIsExpiredMsg() {
		return isExpiredMsg;
	}

	public void setIsExpiredMsg(String isExpiredMsg) {
		this.isExpiredMsg = isExpiredMsg;
	}

	public String getAddEMRButton() {
		return addEMRButton;
	}

	public void setAddEMRButton(String addEMRButton) {
		this.addEMRButton = addEMRButton;
	}

	public String getEndNextUpButton() {
		return endNextUpButton;
	}

	public void setEndNextUpButton(String endNextUpButton) {
		this.endNextUpButton = endNextUpButton;
	}

	public String getIsConnectVideo() {
		return isConnectVideo;
	}

	public void setIsConnectVideo(String isConnectVideo) {
		this.isConnectVideo = isConnectVideo;
	}

	public String getIsConnectVideoMsg() {
		return isConnectVideoMsg;
	}

	public void setIsConnectVideoMsg(String isConnectVideoMsg) {
		this.isConnectVideoMsg = isConnectVideoMsg;
	}

	public String getStartVideoButton() {
		return startVideoButton;
	}

	public void setStartVideoButton(String startVideoButton) {
		this.startVideoButton = startVideoButton;
	}

	public String getApplysSeeDoctorTime() {
		return applysSeeDoctorTime;
	}

	public void setApplysSeeDoctorTime(String applysSeeDoctorTime) {
		this.applysSeeDoctorTime = applysSeeDoctorTime;
	}

	public String getRegisterCn() {
		return registerCn;
	}

	public void setRegisterCn(String registerCn) {
		this.registerCn = registerCn;
	}

	public String getAskContent() {
		return askContent;
	}

	public void setAskContent(String askContent) {
		this.askContent = askContent;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getBizType() {
		return bizType;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorLevel() {
		return doctorLevel;
	}

	public void setDoctorLevel(String doctorLevel) {
		this.doctorLevel = doctorLevel;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getIsExpired() {
		return isExpired;
	}

	public void setIsExpired(String isExpired) {
		this.isExpired = isExpired;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getRegisterStatus() {
		return registerStatus;
	}

	public void setRegisterStatus(String registerStatus) {
		this.registerStatus = registerStatus;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getSeeDoctorTime() {
		return seeDoctorTime;
	}

	public void setSeeDoctorTime(String seeDoctorTime) {
		this.seeDoctorTime = seeDoctorTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getZdDoctor() {
		return zdDoctor;
	}

	public void setZdDoctor(String zdDoctor) {
		this.zdDoctor = zdDoctor;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it alter this object. It
	 * is null if never set, because this field has no lazy default.
	 */
	public List<String> getImgfile() {
		return imgfile;
	}

	/**
	 * Keeps the caller's list reference rather than copying it.
	 */
	public void setImgfile(List<String> imgfile) {
		this.imgfile = imgfile;
	}

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public String getMedication() {
		return medication;
	}

	public void setMedication(String medication) {
		this.medication = medication;
	}

	public String getOtherTreatment() {
		return otherTreatment;
	}

	public void setOtherTreatment(String otherTreatment) {
		this.otherTreatment = otherTreatment;
	}

	/**
	 * The accessors for this field sit before its declaration further down; the position has no
	 * effect.
	 */
	public String getSickLeaveButtonDisableMsg() {
		return sickLeaveButtonDisableMsg;
	}

	public void setSickLeaveButtonDisableMsg(String sickLeaveButtonDisableMsg) {
		this.sickLeaveButtonDisableMsg = sickLeaveButtonDisableMsg;
	}

	/**
	 * 病假
	 */
	private String sickLeaveId;
	/**
	 * The sick-leave fields and the two show-button flags are raw strings, null until set, and
	 * nothing here interprets them.
	 */
	private String sickLeaveStatus;
	private String sickLeaveButtonText;
	private String isShowAssistantButton;
	private String isShowTriageButton;
	private String sickLeaveButtonDisableMsg;

	public String getSickLeaveId() {
		return sickLeaveId;
	}

	public void setSickLeaveId(String sickLeaveId) {
		this.sickLeaveId = sickLeaveId;
	}

	public String getSickLeaveStatus() {
		return sickLeaveStatus;
	}

	public void setSickLeaveStatus(String sickLeaveStatus) {
		this.sickLeaveStatus = sickLeaveStatus;
	}

	public String getSickLeaveButtonText() {
		return sickLeaveButtonText;
	}

	public void setSickLeaveButtonText(String sickLeaveButtonText) {
		this.sickLeaveButtonText = sickLeaveButtonText;
	}

	public String getIsShowAssistantButton() {
		return isShowAssistantButton;
	}

	public void setIsShowAssistantButton(String isShowAssistantButton) {
		this.isShowAssistantButton = isShowAssistantButton;
	}

	public String getIsShowTriageButton() {
		return isShowTriageButton;
	}

	public void setIsShowTriageButton(String isShowTriageButton) {
		this.isShowTriageButton = isShowTriageButton;
	}

	/**
	 * Returns the outer allergies copy, not the one inside PatientInfo.
	 */
	public String getAllergies() {
		return allergies;
	}

	public void setAllergies(String allergies) {
		this.allergies = allergies;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getFamilyHistory() {
		return familyHistory;
	}

	public void setFamilyHistory(String familyHistory) {
		this.familyHistory = familyHistory;
	}

	/**
	 * historyDisease is declared at the end of the class; like allergies, it is separate from the
	 * field of the same name inside PatientInfo.
	 */
	public String getHistoryDisease() {
		return historyDisease;
	}

	public void setHistoryDisease(String historyDisease) {
		this.historyDisease = historyDisease;
	}

	private String historyDisease;
}
