/*
 * Holds one withdrawal record in public fields and turns its raw time and amount into display text
 * when read.
 */
package com.rendaro.netdoctor.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 保存提现记录的相关信息
 */
public class WithDraw {
    public String amount;
    public int type;
    public String time;
    public String statusNum;
    public String name;
    public String status = "";
    public String refuse_info = "";

    public String typeIconUrl = "";

    /**
     * Reads time as epoch seconds; if it fails to parse, null included, the current time is used
     * instead. Example: "86400" gives 1970-01-02 when the default zone is UTC.
     */
    public String getTime() {
        Calendar c = Calendar.getInstance();
        long timeSp = 0;
        try {
            timeSp = Long.parseLong(time);
        } catch (Exception e) {
            timeSp = c.getTimeInMillis() / 1000;
        }
        c.setTimeInMillis(timeSp * 1000);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    public String getAmount() {
        String strAmount = "";
        // Type 1 falls through to 2, so both get a plus sign; 3 gets a minus; any other type
        // returns amount unchanged.
        switch (type) {
        case 1:
            // 收入
        case 2:
            // 收入
            strAmount += "+" + amount;
            break;
        case 3:
            // 支出
            strAmount += "-" + amount;
            break;

        default:
            strAmount = amount;
            break;
        }
        return strAmount;
    }
}
