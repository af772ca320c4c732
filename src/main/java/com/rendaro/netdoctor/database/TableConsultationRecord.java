/*
 * Stores one consultation chat record as a Sugar ORM row, with the consultation id, uuid and
 * request time as columns and the full record as JSON text in source.
 */
package com.rendaro.netdoctor.database;

import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.data.ConsultationRecord;

/**
 * <p>类说明：会诊聊天记录表格，整条记录以JSON存于source</p>
 */
public class TableConsultationRecord extends SugarRecord implements NoProguard {

    private String consultationId;//会诊Id

    private String uuid;

    private String requestTime;//请求时间

    private String source;//记录JSON

    public void setConsultationId(String consultationId) {
        this.consultationId = consultationId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public ConsultationRecord transform2JsonBean() {
        // Parses source again on every call and returns a fresh ConsultationRecord; Gson returns
        // null when source is null.
        return new Gson().fromJson(source, ConsultationRecord.class);
    }
}
