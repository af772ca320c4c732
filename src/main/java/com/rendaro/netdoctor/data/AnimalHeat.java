/*
 * Holds one body temperature reading as date, time and temperature strings, readable through
 * getters only.
 */
package com.rendaro.netdoctor.data;

/**
 * 体温记录
 */
public class AnimalHeat {
    private String date;
    private String time;
    private String bodyTemperature;

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getBodyTemperature() {
        return bodyTemperature;
    }
}
