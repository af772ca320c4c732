/*
 * Chat record for a consultation. It decides sender side and unread state by comparing its
 * doctorId with the logged-in doctor id stored in AppPrefs, and converts itself to a database row.
 */
package com.rendaro.netdoctor.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.database.TableConsultationRecord;

public class ConsultationRecord extends ChatRecord implements NoProguard {


	private String id;
	private String interrogationId;
	public String doctorId;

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

	@Override
	public boolean isUnread() {
		// The current doctor's own messages never count as unread, whatever readStatus holds.
		boolean isSender = TextUtils.equals(AppPrefs.getPrefs().getString("ey_user_doctorid", ""), doctorId);
		boolean isUnread = !ChatRecord.READ_STATUS_READED.equals(readStatus);
		return !isSender && isUnread;
	}

	public TableConsultationRecord transform2DatabaseBean() {

		TableConsultationRecord bean = new TableConsultationRecord();
		bean.setConsultationId(interrogationId);
		bean.setUuid(uuid);
		bean.setRequestTime(requestTime);
		Gson gson = new Gson();
		// Gson serializes the whole record, inherited ChatRecord fields included, into the source
		// column alongside the copied keys.
		bean.setSource(gson.toJson(this));
		return bean;
	}

	/**
	 * 当前登录医生发送的记录为医生，其余为病患
	 */
	@Override
	public String getType() {
		String savedDoctorId = AppPrefs.getPrefs().getString("ey_user_doctorid", "");
		// With no saved doctor id, every record is treated as coming from the patient.
		if (TextUtils.isEmpty(savedDoctorId)) {
			return Constants.PATIENT;
		}

		return TextUtils.equals(doctorId, savedDoctorId) ? Constants.DOCTOR : Constants.PATIENT;
	}

	@Override
	public int getDefaultUserIconResId() {
		// Always the doctor icon, regardless of type.
		return R.drawable.ico_yky;
	}

}
