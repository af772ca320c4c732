/*
 * Keeps one text flag per consultation id as a Sugar ORM row; @Unique makes the id column unique,
 * so the table holds at most one row for each id.
 */
package com.rendaro.netdoctor.database;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;
import com.rendaro.netdoctor.NoProguard;

/**
 * <p>类说明：问诊详情标志表格</p>
 */
public class TableInterrogationDetailFlag extends SugarRecord implements NoProguard {

    @Unique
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
