/*
 * Holds one heart rate reading as date, time and rate strings, readable through getters only.
 */
package com.rendaro.netdoctor.data;

/**
 * 心率记录
 */
public class HeartRate {
    private String date;
    private String time;
    private String heartRate;

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getHeartRate() {
        return heartRate;
    }
}
