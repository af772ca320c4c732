/*
 * Collects lists of health readings (blood pressure, glucose, temperature, weight, heart rate,
 * sleep) and free notes, each list typed by its own inner class. Setters store the caller's list
 * reference as is, getters hand that same reference back, and clear() empties and then drops every
 * list that is set. Because the list is shared, clearing also empties any list a caller passed in
 * and still holds. The inner classes are non-static, so entries can only be created through a
 * WriteLog instance.
 */
package com.rendaro.netdoctor.data;

import java.util.List;

public class WriteLog {
    private static WriteLog instance = null;

    private List<BloodPressure> bp;

    private List<BloodGlucose> bg;

    private List<BodyTemperature> bt;

    private List<BodyWeight> bw;

    private List<HeartRate> hr;

    private List<Sleeping> slp;

    private List<Note> note;

    /**
     * Each list is emptied before its field is nulled, so other holders of the same list also see
     * it empty. After clear() every getter returns null until the matching setter is called again.
     * Null fields are skipped, so a second clear() does nothing.
     */
    public void clear() {
        if (bp != null) {
            bp.clear();
            bp = null;
        }

        if (bg != null) {
            bg.clear();
            bg = null;
        }

        if (bt != null) {
            bt.clear();
            bt = null;
        }

        if (bw != null) {
            bw.clear();
            bw = null;
        }

        if (hr != null) {
            hr.clear();
            hr = null;
        }

        if (slp != null) {
            slp.clear();
            slp = null;
        }

        if (note != null) {
            note.clear();
            note = null;
        }

    }

    /**
     * Returns the live list, not a copy: changes through it show up in this object, and it is null
     * before setBp or after clear().
     */
    public List<BloodPressure> getBp() {
        return bp;
    }

    /**
     * Stores the reference given; a later clear() will empty this very list.
     */
    public void setBp(List<BloodPressure> bp) {
        this.bp = bp;
    }

    public List<BloodGlucose> getBg() {
        return bg;
    }

    public void setBg(List<BloodGlucose> bg) {
        this.bg = bg;
    }

    public List<BodyTemperature> getBt() {
        return bt;
    }

    public void setBt(List<BodyTemperature> bt) {
        this.bt = bt;
    }

    public List<BodyWeight> getBw() {
        return bw;
    }

    public void setBw(List<BodyWeight> bw) {
        this.bw = bw;
    }

    public List<HeartRate> getHr() {
        return hr;
    }

    public void setHr(List<HeartRate> hr) {
        this.hr = hr;
    }

    public List<Sleeping> getSlp() {
        return slp;
    }

    public void setSlp(List<Sleeping> slp) {
        this.slp = slp;
    }

    public List<Note> getNote() {
        return note;
    }

    public void setNote(List<Note> note) {
        this.note = note;
    }

    /**
     * One reading; systolic, diastolic and time are all strings, with no unit or format enforced
     * here.
     */
    public class BloodPressure {
        private String systolicBloodPressure;

        private String diastolicBloodPressure;

        private String time;

        public String getSystolicBloodPressure() {
            return systolicBloodPressure;
        }

        public void setSystolicBloodPressure(String systolicBloodPressure) {
            this.systolicBloodPressure = systolicBloodPressure;
        }

        public String getDiastolicBloodPressure() {
            return diastolicBloodPressure;
        }

        public void setDiastolicBloodPressure(String diastolicBloodPressure) {
            this.diastolicBloodPressure = diastolicBloodPressure;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * Holds a before-dinner and an after-dinner value for one time entry.
     */
    public class BloodGlucose {
        private String beforeDinnerBG;

        private String afterDinnerBG;

        private String time;

        public String getBeforeDinnerBG() {
            return beforeDinnerBG;
        }

        public void setBeforeDinnerBG(String beforeDinnerBG) {
            this.beforeDinnerBG = beforeDinnerBG;
        }

        public String getAfterDinnerBG() {
            return afterDinnerBG;
        }

        public void setAfterDinnerBG(String afterDinnerBG) {
            this.afterDinnerBG = afterDinnerBG;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    public class BodyTemperature {
        private String bodyTemperature;

        private String time;

        public String getBodyTemperature() {
            return bodyTemperature;
        }

        public void setBodyTemperature(String bodyTemperature) {
            this.bodyTemperature = bodyTemperature;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * Weight and time are kept as strings exactly as set.
     */
    public class BodyWeight {
        private String bodyWeight;

        private String time;

        public String getBodyWeight() {
            return bodyWeight;
        }

        public void setBodyWeight(String bodyWeight) {
            this.bodyWeight = bodyWeight;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    public class HeartRate {
        private String heartRate;

        private String time;

        public String getHeartRate() {
            return heartRate;
        }

        public void setHeartRate(String heartRate) {
            this.heartRate = heartRate;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * Unlike the other reading types, sleep entries carry no time field, only quality and
     * duration.
     */
    public class Sleeping {
        private String sleepQuality;

        private String sleepDuration;

        public String getSleepQuality() {
            return sleepQuality;
        }

        public void setSleepQuality(String sleepQuality) {
            this.sleepQuality = sleepQuality;
        }

        public String getSleepDuration() {
            return sleepDuration;
        }

        public void setSleepDuration(String sleepDuration) {
            this.sleepDuration = sleepDuration;
        }
    }

    /**
     * A note entry holds only its text and has no time field either.
     */
    public class Note {
        private String note;

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }
}
