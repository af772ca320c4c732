package com.rendaro.netdoctor.data;

import java.util.List;

/**
 * One filter group of the doctor search: key is the parameter name, value the choices.
 */
public class FindDoctorFilter {

    private String key;
    private String title;
    private List<FindDoctorFilterSubItem> value;

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public List<FindDoctorFilterSubItem> getValue() {
        return value;
    }
}
