/*
 * Stores, as a Sugar ORM row, a text flag for a doctor and a group id; callers read and write the
 * flag and team id, while the doctor id can be set but not read back here.
 */
package com.rendaro.netdoctor.database;

import com.orm.SugarRecord;
import com.rendaro.netdoctor.NoProguard;

/**
 * <p>类说明：群聊标志表格，每位医生每个群一条</p>
 */
public class TableGroupchatInfo extends SugarRecord implements NoProguard {

    private String doctorId;//医生ID

    private String teamId;//群ID

    private String flag;//最后更新时间标记

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
