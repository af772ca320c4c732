/*
 * Extends ChatRecord with a reply's own id, the id of its consultation and the doctor id. Each
 * field has a setter, so a reply can be filled in code as well as read.
 */
package com.rendaro.netdoctor.data;

import com.rendaro.netdoctor.NoProguard;

/**
 * 图文问诊与快速问诊的一条回复记录
 */
public class InterrogationDetailReversion extends ChatRecord implements NoProguard {

	private String id;
	private String interrogationId;
	private String doctorId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInterrogationId() {
		return interrogationId;
	}

	public void setInterrogationId(String interrogationId) {
		this.interrogationId = interrogationId;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
}
