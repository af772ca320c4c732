/*
 * Extends the rapid-consult patient info with the consult id, business id and type, doctor and
 * team ids, status name and image paths.
 */
package com.rendaro.netdoctor.data;

import java.util.List;

/**
 * 图文问诊单详情：患者信息与病情描述（同快速问诊），加问诊单的 id、状态与图片
 */
public class InterrogationDetailDetail extends RapidConsultDetail.PatientInfo {

	private String interrogationId;
	private String bizId;
	private String bizType;
	private String doctorId;
	private String teamId;
	private String statusName;
	/**
	 * There is no empty-list default here, unlike RapidConsultDetail.getFilePath, so this may be
	 * null.
	 */
	private List<String> filePath;

	public String getInterrogationId() {
		return interrogationId;
	}

	public String getBizId() {
		return bizId;
	}

	public String getBizType() {
		return bizType;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public String getTeamId() {
		return teamId;
	}

	public String getStatusName() {
		return statusName;
	}

	public List<String> getFilePath() {
		return filePath;
	}
}
