/*
 * Holds one blood pressure reading with its date and time and the systolic and diastolic values as
 * strings; there are no setters, so callers only read the values.
 */
package com.rendaro.netdoctor.data;

/**
 * 血压记录：日期、时间与收缩压、舒张压
 */
public class BloodPressure {
    private String date;
    private String time;
    private String systolicBloodPressure;
    private String diastolicBloodPressure;

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getSystolicBloodPressure() {
        return systolicBloodPressure;
    }

    public String getDiastolicBloodPressure() {
        return diastolicBloodPressure;
    }
}
