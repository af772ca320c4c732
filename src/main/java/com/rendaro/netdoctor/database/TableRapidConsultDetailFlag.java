package com.rendaro.netdoctor.database;

import com.e.a.f;
import com.e.d;
import com.rendaro.netdoctor.NoProguard;

/**
 * <p>类说明：急速问诊详情标志表格</p>
 */
public class TableRapidConsultDetailFlag extends d implements NoProguard {

    @f
    private String bizId;//问诊Id

    private String flag;//标记

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
