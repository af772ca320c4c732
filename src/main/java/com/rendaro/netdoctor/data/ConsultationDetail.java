/*
 * Models a picture-text consultation detail as public fields plus four inner classes for doctor,
 * buttons, payment and patient, and turns their string flags into booleans for the screen. Flag
 * checks go through CommonUtil.isFlagSet. The outer helpers first test whether the inner object is
 * null and return false or an empty string when it is. The inner classes are non-static, so each
 * instance belongs to an enclosing ConsultationDetail.
 */
package com.rendaro.netdoctor.data;

import android.text.TextUtils;

import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.util.CommonUtil;

import java.util.List;

/**
 * 图文咨询详情
 * 
 */
public class ConsultationDetail implements NoProguard {
	
	public String bizId;
	public String titleHead;
	public String addTimeFormat;
	public String askContent;
	public List<String> images;
	public String refundUrl;
	public String summary;
	public String isSendToParent;

	public ConsultationDetailDoctorInfo doctorInfo;
	public ConsultationDetailButtonInfo buttonInfo;
	public ConsultationDetailPayInfo payInfo;
	public ConsultationDetailPatientInfo patientInfo;
	public String bizType;

	/**
	 * False both when doctorInfo is missing and when its canViewDoctorInfo flag is not set.
	 */
	public boolean canViewDoctorInfo() {
		return doctorInfo != null && CommonUtil.isFlagSet(doctorInfo.canViewDoctorInfo);
	}

	public String getDoctorId() {
		return doctorInfo == null ? "" : doctorInfo.doctorId;
	}

	public String getAskTimeString() {
		// Prefixes the formatted time with a Chinese label; the value is appended as is.
		return "提问时间：" + addTimeFormat;
	}

	public String getAskContentString() {
		return "咨询内容：" + askContent;
	}

	public boolean hasAskImages() {
		return images != null && !images.isEmpty();
	}

	public boolean showPatientInfo() {
		return patientInfo != null && !TextUtils.isEmpty(patientInfo.diseaseDesc);
	}

	public String getPopupMsg() {
		return buttonInfo == null ? "" : buttonInfo.closeMsg;
	}

	public boolean showSummaryContent() {
		return !TextUtils.isEmpty(summary);
	}

	public boolean showVoiceButton() {
		return buttonInfo != null && CommonUtil.isFlagSet(buttonInfo.voiceButton);
	}

	public boolean isIgnoreLeftAnswerTimes() {
		return buttonInfo != null && CommonUtil.isFlagSet(buttonInfo.isIgnoreLeftAnswerTimes);
	}
	
	public boolean canAnswer(){
		// Guards against a missing buttonInfo, then delegates to the inner canAnswer, which checks
		// answerButton.
		return buttonInfo != null && buttonInfo.canAnswer(); 
	}

	public boolean hasSendToPatient() {
		// Reads the isSendToParent field with no inner-object guard, since the flag lives on the
		// outer class.
		return CommonUtil.isFlagSet(isSendToParent);
	}

	public class ConsultationDetailDoctorInfo implements NoProguard {
		public String canViewDoctorInfo;
		public String doctorName;
		public String hospitalName;
		public String sectionName;
		public String levelCn;
		public String image;
		public String doctorId;
	}

	public class ConsultationDetailButtonInfo implements NoProguard {
		public String leftAnswerTimes;
		public String remindDoctorButton;
		public String contactPlatformButton;
		public String summarizeButton;
		public String cancelOrderButton;
		public String answerButton;
		public String viewRefundButtonName;
		public String applyRefundButton;
		public String applyRefundFailReason;
		public String closeMsg;
		public String attentionMsg;
		public String voiceButton;
		public String isIgnoreLeftAnswerTimes;
		
		public String applyServiceButtonName;
		public String viewServiceButtonName;
		public String cancelOrderMsg;
		public String payLeftTimeAttention;
		public String refundPageNotice;
		public String refundPageYuanluNotice;
		public String applyServiceMsg;
		public String applyServiceButton;
		public String viewServiceButton;
		public String refundId;
		
		public boolean canAnswer() {
			return CommonUtil.isFlagSet(answerButton);
		}

		public boolean isIgnoreLeftAnswerTimes() {
			return CommonUtil.isFlagSet(isIgnoreLeftAnswerTimes);
		}

		public int getLeftAnswerTimesInt() {
			// Converts leftAnswerTimes to an int via CommonUtil.parseIntSafe; what empty or bad
			// text yields depends on that helper.
			return CommonUtil.parseIntSafe(leftAnswerTimes);
		}

		public boolean showPopupMsg() {
			return !TextUtils.isEmpty(closeMsg);
		}

		public boolean showStatusMsg() {
			// True when either the attention message or the refund button name is non-empty, so
			// the refund name by itself is enough.
			return !TextUtils.isEmpty(attentionMsg) || !TextUtils.isEmpty(viewRefundButtonName);
		}
		
		public boolean showFeedbackView() {
			// Combines three cases: a non-empty applyServiceMsg, or either service button passing
			// its own check below.
			return !TextUtils.isEmpty(applyServiceMsg) 
					|| showApplyServiceButton() 
					|| showViewServiceButton();
		}
		
		public boolean showApplyServiceButton() {
			// Needs both the flag and a non-empty name; a set flag with an empty name returns
			// false.
			return CommonUtil.isFlagSet(applyServiceButton) 
					&& !TextUtils.isEmpty(applyServiceButtonName);
		}
		
		public boolean showViewServiceButton() {
			return CommonUtil.isFlagSet(viewServiceButton) 
					&& !TextUtils.isEmpty(viewServiceButtonName);
		}
	}

	public class ConsultationDetailPayInfo implements NoProguard {
		public String orderId;
		public String toPay;
		public String payChannelName;
		public String payChannel;
		public String orderAmount;
		public String realAmount;
		public String freeMoney;

		public boolean needPay() {
			// Payment is needed only when the toPay flag is set.
			return CommonUtil.isFlagSet(toPay);
		}
	}

	public class ConsultationDetailPatientInfo implements NoProguard {
		public String patientName;
		public String age;
		public String sex;
		public String diseaseDesc;

		public String getDiseaseDesc() {
			// Prefixes the description with a Chinese label; showPatientInfo on the outer class
			// checks that the raw field is non-empty.
			return "病情内容：" + diseaseDesc;
		}
	}

}
