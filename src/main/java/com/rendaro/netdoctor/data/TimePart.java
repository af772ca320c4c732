package com.rendaro.netdoctor.data;

/**
 * One bookable slot of a day. status "0" is taken; isSelecter is screen state.
 */
public class TimePart {

    private String time;
    private String status;
    private boolean isSelecter;

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public boolean isSelecter() {
        return isSelecter;
    }

    public void setIsSelecter(boolean isSelecter) {
        this.isSelecter = isSelecter;
    }
}
