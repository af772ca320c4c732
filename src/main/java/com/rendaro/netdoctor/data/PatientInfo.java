package com.rendaro.netdoctor.data;

/**
 * 门诊患者信息，与 getPatientInfo 接口中的 HisPatientInfo.PatientInfo 相同
 */
public class PatientInfo extends HisPatientInfo.PatientInfo {
}
