/*
 * One body weight reading with its date and time, all three kept as strings.
 */
package com.rendaro.netdoctor.data;

/**
 * 体重记录
 */
public class Weight {
    private String date;
    private String time;
    private String bodyWeight;

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getBodyWeight() {
        return bodyWeight;
    }
}
