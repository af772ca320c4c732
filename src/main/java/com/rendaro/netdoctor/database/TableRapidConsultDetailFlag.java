/*
 * Keeps one text flag per business id as a Sugar ORM row; @Unique lets the table hold at most one
 * row for each bizId.
 */
package com.rendaro.netdoctor.database;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;
import com.rendaro.netdoctor.NoProguard;

/**
 * <p>类说明：急速问诊详情标志表格</p>
 */
public class TableRapidConsultDetailFlag extends SugarRecord implements NoProguard {

    @Unique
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
