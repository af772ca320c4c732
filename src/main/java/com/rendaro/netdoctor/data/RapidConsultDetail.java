/*
 * Carries the rapid consult detail page: business id and type, doctor and user ids, status text,
 * linked record and prescription ids, prompt texts, images, patient info and button states.
 * GetFilePath turns an absent image list into an empty list that is stored in the field, so it can
 * be iterated directly. PatientInfo holds the patient and illness text and is reused by
 * InterrogationDetailDetail. ButtonInfo holds a string flag for each action button plus a close
 * message.
 */
package com.rendaro.netdoctor.data;

import com.rendaro.netdoctor.NoProguard;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速问诊详情：患者信息、图片、按钮状态与各提示文字
 */
public class RapidConsultDetail {

	private String bizId;
	private String bizType;
	private String doctorId;
	private String userId;
	private String statusCn;
	private String electronicMedicalId;
	private String prescriptionId;
	private String occupyConsultNoticeText;
	private String rapidConsultSuggestPrescribeNoticeText;
	/**
	 * The two close prompts are separate strings; this class does not choose between them, so the
	 * caller picks one.
	 */
	private String closeRapidConsultExistPresNoticeText;
	private String closeRapidConsultNotExistPresNoticeText;
	private List<String> filePath;
	private PatientInfo patientInfo;
	private ButtonInfo buttonInfo;

	public String getBizId() {
		return bizId;
	}

	public String getBizType() {
		return bizType;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public String getUserId() {
		return userId;
	}

	public String getStatusCn() {
		return statusCn;
	}

	public String getElectronicMedicalId() {
		return electronicMedicalId;
	}

	public String getPrescriptionId() {
		return prescriptionId;
	}

	public String getOccupyConsultNoticeText() {
		return occupyConsultNoticeText;
	}

	public String getRapidConsultSuggestPrescribeNoticeText() {
		return rapidConsultSuggestPrescribeNoticeText;
	}

	public String getCloseRapidConsultExistPresNoticeText() {
		return closeRapidConsultExistPresNoticeText;
	}

	public String getCloseRapidConsultNotExistPresNoticeText() {
		return closeRapidConsultNotExistPresNoticeText;
	}

	/**
	 * 无图片时返回空列表
	 */
	public List<String> getFilePath() {
		// Null becomes a new empty list kept in the field, so repeated calls return the same list
		// and any additions persist.
		if (filePath == null) {
			filePath = new ArrayList<>();
		}
		return filePath;
	}

	public PatientInfo getPatientInfo() {
		return patientInfo;
	}

	public ButtonInfo getButtonInfo() {
		return buttonInfo;
	}

	/**
	 * 患者信息与病情描述
	 */
	public static class PatientInfo implements NoProguard {
		/**
		 * Sex and age are display strings; no parsing or validation happens here.
		 */
		private String patientName;
		private String sex;
		private String age;
		private String illnessConditionContent;
		private String isCuredContent;

		public String getPatientName() {
			return patientName;
		}

		public String getSex() {
			return sex;
		}

		public String getAge() {
			return age;
		}

		public String getIllnessConditionContent() {
			return illnessConditionContent;
		}

		public String getIsCuredContent() {
			return isCuredContent;
		}
	}

	/**
	 * 各按钮状态，"1" 为显示
	 */
	public static class ButtonInfo implements NoProguard {
		/**
		 * Each flag is a string where "1" shows the button; testing with "1".equals(flag) also
		 * handles a null flag, which then counts as hidden.
		 */
		private String answerButton;
		private String voiceButton;
		private String editMedicalButton;
		private String beginRapidConsultButton;
		private String closeRapidConsultButton;
		private String reponseVideoButton;
		/**
		 * This is message text, not a flag, even though it sits among the button flags.
		 */
		private String closeMsg;

		public String getAnswerButton() {
			return answerButton;
		}

		public String getVoiceButton() {
			return voiceButton;
		}

		public String getEditMedicalButton() {
			return editMedicalButton;
		}

		public String getBeginRapidConsultButton() {
			return beginRapidConsultButton;
		}

		public String getCloseRapidConsultButton() {
			return closeRapidConsultButton;
		}

		public String getReponseVideoButton() {
			return reponseVideoButton;
		}

		public String getCloseMsg() {
			return closeMsg;
		}
	}
}
