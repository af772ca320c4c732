/*
 * Groups per-metric averages, each in its own inner class pairing one or two average values with a
 * day string, plus a dated note. All values are strings and nothing here parses, validates or
 * computes them, so any comparison or arithmetic must parse first. The inner classes are
 * non-static, so every instance is tied to an enclosing AverageLog and, outside this class, is
 * created as log.new BloodPressure().
 */
package com.rendaro.netdoctor.data;

public class AverageLog {

    /**
     * Each metric field stays null until set, independently of the others, and its getter returns
     * it without substitution.
     */
    private BloodPressure bp;
    private HeartRate hr;
    private BloodGlucose bg;
    private BodyTemperature bt;
    private BodyWeight bw;
    private Sleeping slp;

    /**
     * Sits beside the metrics but uses date rather than day for its timestamp field.
     */
    private Note note;

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public BloodPressure getBp() {
        return bp;
    }

    public void setBp(BloodPressure bp) {
        this.bp = bp;
    }

    public HeartRate getHr() {
        return hr;
    }

    public void setHr(HeartRate hr) {
        this.hr = hr;
    }

    public BloodGlucose getBg() {
        return bg;
    }

    public void setBg(BloodGlucose bg) {
        this.bg = bg;
    }

    public BodyTemperature getBt() {
        return bt;
    }

    public void setBt(BodyTemperature bt) {
        this.bt = bt;
    }

    public BodyWeight getBw() {
        return bw;
    }

    public void setBw(BodyWeight bw) {
        this.bw = bw;
    }

    public Sleeping getSlp() {
        return slp;
    }

    public void setSlp(Sleeping slp) {
        this.slp = slp;
    }

    /**
     * Systolic and diastolic averages share one day value; as strings they compare by text, so
     * "120".compareTo("90") is negative although 120 exceeds 90, and parsing is needed before
     * ordering.
     */
    public class BloodPressure {
        private String systolicBloodPressureAvg;
        private String diastolicBloodPressureAvg;
        private String day;

        public String getSystolicBloodPressureAvg() {
            return systolicBloodPressureAvg;
        }

        public void setSystolicBloodPressureAvg(String systolicBloodPressureAvg) {
            this.systolicBloodPressureAvg = systolicBloodPressureAvg;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getDiastolicBloodPressureAvg() {
            return diastolicBloodPressureAvg;
        }

        public void setDiastolicBloodPressureAvg(String diastolicBloodPressureAvg) {
            this.diastolicBloodPressureAvg = diastolicBloodPressureAvg;
        }
    }

    /**
     * Single average with its day; the day text's format is not checked.
     */
    public class HeartRate {
        private String heartRateAvg;
        private String day;

        public String getHeartRateAvg() {
            return heartRateAvg;
        }

        public void setHeartRateAvg(String heartRateAvg) {
            this.heartRateAvg = heartRateAvg;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }
    }

    /**
     * AverageLog.getNote returns this object, while this class's own getNote returns the text
     * inside it.
     */
    public class Note {
        private String date;
        private String note;

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }

    /**
     * Before- and after-dinner averages are independent strings; either may be null while the
     * other is set, so code reading the pair checks each one.
     */
    public class BloodGlucose {
        private String beforeDinnerBGAvg;
        private String afterDinnerBGAvg;
        private String day;

        public String getBeforeDinnerBGAvg() {
            return beforeDinnerBGAvg;
        }

        public void setBeforeDinnerBGAvg(String beforeDinnerBGAvg) {
            this.beforeDinnerBGAvg = beforeDinnerBGAvg;
        }

        public String getAfterDinnerBGAvg() {
            return afterDinnerBGAvg;
        }

        public void setAfterDinnerBGAvg(String afterDinnerBGAvg) {
            this.afterDinnerBGAvg = afterDinnerBGAvg;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }
    }

    /**
     * Same shape as HeartRate: one average text plus its day.
     */
    public class BodyTemperature {
        private String bodyTemperatureAvg;
        private String day;

        public String getBodyTemperatureAvg() {
            return bodyTemperatureAvg;
        }

        public void setBodyTemperatureAvg(String bodyTemperatureAvg) {
            this.bodyTemperatureAvg = bodyTemperatureAvg;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }
    }

    public class BodyWeight {

        private String bodyWeightAvg;
        private String day;

        public String getBodyWeightAvg() {
            return bodyWeightAvg;
        }

        public void setBodyWeightAvg(String bodyWeightAvg) {
            this.bodyWeightAvg = bodyWeightAvg;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }
    }

    /**
     * The duration average is text with no unit fixed here, so the caller parses it and decides
     * its unit.
     */
    public class Sleeping {


        private String sleepDurationAvg;

        private String day;

        public String getSleepDurationAvg() {
            return sleepDurationAvg;
        }

        public void setSleepDurationAvg(String sleepDurationAvg) {
            this.sleepDurationAvg = sleepDurationAvg;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }
    }
}
