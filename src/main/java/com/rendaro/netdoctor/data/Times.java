/*
 * Holds a week of time entries as seven separate lists, one field per weekday, where each entry
 * carries start, end and state as plain strings that are neither parsed nor checked. Each list is
 * null until set, and the getters return the stored list itself, so edits made through a returned
 * list show up in this object.
 */
package com.rendaro.netdoctor.data;

import java.util.List;

public class Times {
    private List<Time> mon;
    private List<Time> tue;
    private List<Time> wed;
    private List<Time> thu;
    private List<Time> fri;
    private List<Time> sat;
    private List<Time> sun;

    /**
     * Time is an inner, non-static class, so each instance is tied to an enclosing Times and must
     * be created through one, for example times.new Time().
     */
    public class Time {
        private String start;
        private String end;
        private String state;

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getEnd() {
            return end;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }

    public List<Time> getMon() {
        return mon;
    }

    public void setMon(List<Time> mon) {
        this.mon = mon;
    }

    public List<Time> getTue() {
        return tue;
    }

    public void setTue(List<Time> tue) {
        this.tue = tue;
    }

    public List<Time> getWed() {
        return wed;
    }

    public void setWed(List<Time> wed) {
        this.wed = wed;
    }

    public List<Time> getThu() {
        return thu;
    }

    public void setThu(List<Time> thu) {
        this.thu = thu;
    }

    public List<Time> getFri() {
        return fri;
    }

    public void setFri(List<Time> fri) {
        this.fri = fri;
    }

    public List<Time> getSat() {
        return sat;
    }

    public void setSat(List<Time> sat) {
        this.sat = sat;
    }

    public List<Time> getSun() {
        return sun;
    }

    public void setSun(List<Time> sun) {
        this.sun = sun;
    }
}
