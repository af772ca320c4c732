/*
 * Adds no fields: each nested class reuses a VideoConsultDetail or VideoDetail type under a new
 * name.
 */
package com.rendaro.netdoctor.data;

/**
 * 患者既往电子病历列表（getEMRList）中的条目类型；与视频问诊详情里的同名数据相同
 */
public class EmrInfo {

    public static class ListEntity extends VideoConsultDetail.EmrListEntity {
    }

    public static class PatientInfoEntity extends VideoDetail.PatientInfo {
    }

    public static class MedicalInformation extends VideoDetail.MedicalInformation {
    }
}
