package com.rendaro.netdoctor.data;

/**
 * One weekday row of the team video time settings.
 */
public class SettingTeamDateItem {

    private String text;
    private boolean isSelected;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
