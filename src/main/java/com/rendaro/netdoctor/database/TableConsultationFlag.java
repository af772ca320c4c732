package com.rendaro.netdoctor.database;

import com.e.a.f;
import com.e.d;
import com.rendaro.netdoctor.NoProguard;

/**
 * Record pairing a consultation id with a free-form flag string; only consultationId carries the
 * field annotation.
 */
public class TableConsultationFlag extends d implements NoProguard {

    /**
     * 健康咨询id
     */
    @f
    private String consultationId;
    /**
     *  标记
     */
    private String flag;

    public String getConsultationId() {
        return consultationId;
    }

    public void setConsultationId(String consultationId) {
        this.consultationId = consultationId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

}
