/*
 * Sugar ORM record that stores one flag string per consultation id; the id column is unique, so
 * the table holds at most one row per consultation.
 */
package com.rendaro.netdoctor.database;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;
import com.rendaro.netdoctor.NoProguard;

public class TableConsultationFlag extends SugarRecord implements NoProguard {

    /**
     * 健康咨询id
     */
    @Unique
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
