/*
 * Holds two strings for a create-team button. canCreateTeamButton is text, not a boolean, so
 * callers compare its value themselves; either field is null until set.
 */
package com.rendaro.netdoctor.data;

public class ButtonInfoDetail {

    private String canCreateTeamButton;

    private String createTeamButtonText;

    public String getCanCreateTeamButton() {
        return canCreateTeamButton;
    }

    public void setCanCreateTeamButton(String canCreateTeamButton) {
        this.canCreateTeamButton = canCreateTeamButton;
    }

    public String getCreateTeamButtonText() {
        return createTeamButtonText;
    }

    public void setCreateTeamButtonText(String createTeamButtonText) {
        this.createTeamButtonText = createTeamButtonText;
    }
}
