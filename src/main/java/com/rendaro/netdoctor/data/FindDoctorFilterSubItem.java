package com.rendaro.netdoctor.data;

/**
 * One choice of a filter group: key is sent, value is shown. selected is screen state.
 */
public class FindDoctorFilterSubItem {

    private String key;
    private String value;
    private boolean selected;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
