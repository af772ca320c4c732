/*
 * Holds one log note and its date, both as strings.
 */
package com.rendaro.netdoctor.data;

/**
 * 日志备注
 */
public class Note {
    private String date;
    private String note;

    public String getDate() {
        return date;
    }

    public String getNote() {
        return note;
    }
}
