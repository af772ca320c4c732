/*
 * Holds one sleep entry's date and duration as strings.
 */
package com.rendaro.netdoctor.data;

/**
 * 睡眠记录
 */
public class Sleep {
    private String date;
    private String sleepDuration;

    public String getDate() {
        return date;
    }

    public String getSleepDuration() {
        return sleepDuration;
    }
}
