/*
 * Holds one record as strings, an image URL list, a nested IllnessInfo and an
 * EmrInfo.MedicalInformation, each with a getter and setter. Only getMedicalInformation does more
 * than pass a value through: it creates the nested object on first read, so callers never get null
 * from it. Every other getter can return null.
 */
package com.rendaro.netdoctor.data;

import android.support.annotation.NonNull;

import java.util.List;

public class PYEMRInfo {
	private String zhusu;
	private String visitDate;
	private String jiazushi;
	private String guominshi;
	private String xianbinshi;
	private String jiwangshi;
	private String fuzhudiaocha;
	private String chubuzhenduan;
	private String zhiliaoyijian;
	private IllnessInfo illnessInfo;
	private List<String> imageUrls;
	private EmrInfo.MedicalInformation medicalInformation;


	public String getZhusu() {
		return zhusu;
	}
	public void setZhusu(String zhusu) {
		this.zhusu = zhusu;
	}
	public String getVisitDate() {
		return visitDate;
	}
	public void setVisitDate(String visitDate) {
		this.visitDate = visitDate;
	}
	public String getJiazushi() {
		return jiazushi;
	}
	public void setJiazushi(String jiazushi) {
		this.jiazushi = jiazushi;
	}
	public String getGuominshi() {
		return guominshi;
	}
	public void setGuominshi(String guominshi) {
		this.guominshi = guominshi;
	}
	public String getXianbinshi() {
		return xianbinshi;
	}
	public void setXianbinshi(String xianbinshi) {
		this.xianbinshi = xianbinshi;
	}
	public String getJiwangshi() {
		return jiwangshi;
	}
	public void setJiwangshi(String jiwangshi) {
		this.jiwangshi = jiwangshi;
	}
	public String getFuzhudiaocha() {
		return fuzhudiaocha;
	}
	public void setFuzhudiaocha(String fuzhudiaocha) {
		this.fuzhudiaocha = fuzhudiaocha;
	}
	public String getChubuzhenduan() {
		return chubuzhenduan;
	}
	public void setChubuzhenduan(String chubuzhenduan) {
		this.chubuzhenduan = chubuzhenduan;
	}
	public String getZhiliaoyijian() {
		return zhiliaoyijian;
	}
	public void setZhiliaoyijian(String zhiliaoyijian) {
		this.zhiliaoyijian = zhiliaoyijian;
	}
	public IllnessInfo getIllnessInfo() {
		return illnessInfo;
	}

	public void setIllnessInfo(IllnessInfo illnessInfo) {
		this.illnessInfo = illnessInfo;
	}

	/**
	 * Returns the stored list itself, which may be null. Edits made by the caller change this
	 * object's list.
	 */
	public List<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	@NonNull
	public EmrInfo.MedicalInformation getMedicalInformation() {
		// Lazy creation stores the new object in the field, so changes made to the returned
		// instance stick. After setMedicalInformation(null), the next read makes a fresh empty
		// one.
		if (medicalInformation == null) {
			medicalInformation = new EmrInfo.MedicalInformation();
		}
		return medicalInformation;
	}

	public void setMedicalInformation(EmrInfo.MedicalInformation medicalInformation) {
		this.medicalInformation = medicalInformation;
	}
}
