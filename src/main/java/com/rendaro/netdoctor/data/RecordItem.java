package com.rendaro.netdoctor.data;

/**
 * 门诊患者的一类报告及其未读数，与 getPatientInfo 接口中的 HisPatientInfo.ListBean 相同
 */
public class RecordItem extends HisPatientInfo.ListBean {
}
