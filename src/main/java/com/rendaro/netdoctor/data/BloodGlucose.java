/*
 * Holds one blood glucose entry: its date, the meal-time code in time, and the before-meal and
 * after-meal readings, all kept as strings.
 */
package com.rendaro.netdoctor.data;

/**
 * 血糖记录：time 为餐次代码 1-4
 */
public class BloodGlucose {
    private String date;
    private String time;
    private String beforeDinnerBG;
    private String afterDinnerBG;

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getBeforeDinnerBG() {
        return beforeDinnerBG;
    }

    public String getAfterDinnerBG() {
        return afterDinnerBG;
    }
}
