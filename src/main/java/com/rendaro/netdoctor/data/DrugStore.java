/*
 * Holds a hospital pharmacy chosen before prescribing: its id, name and notice text, plus
 * maxLimitCount, the cap on drugs per prescription, kept as a string.
 */
package com.rendaro.netdoctor.data;

/**
 * 医院药房：开方时先选药房，maxLimitCount 为单张处方药品数上限
 */
public class DrugStore {
    private String drugStoreId;
    private String drugStoreName;
    private String noticeContent;
    private String maxLimitCount;

    public String getDrugStoreId() {
        return drugStoreId;
    }

    public String getDrugStoreName() {
        return drugStoreName;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public String getMaxLimitCount() {
        return maxLimitCount;
    }
}
