package com.rendaro.netdoctor.data;

import java.util.List;

/**
 * One day of the video appointment schedule with its slots.
 */
public class TimeDetail {

    private String date;
    private String week;
    private List<TimePart> timeparts;

    public String getDate() {
        return date;
    }

    public String getWeek() {
        return week;
    }

    public List<TimePart> getTimeparts() {
        return timeparts;
    }
}
