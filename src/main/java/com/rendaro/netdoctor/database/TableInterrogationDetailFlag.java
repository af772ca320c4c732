package com.rendaro.netdoctor.database;

import com.e.a.f;
import com.e.d;
import com.rendaro.netdoctor.NoProguard;

/**
 * <p>类说明：问诊详情标志表格</p>
 */
public class TableInterrogationDetailFlag extends d implements NoProguard {

    @f
    private String interrogationId;//问诊Id

    private String flag;//标记

    public void setInterrogationId(String interrogationId) {
        this.interrogationId = interrogationId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
