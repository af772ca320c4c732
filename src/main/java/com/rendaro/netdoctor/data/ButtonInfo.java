/*
 * Wraps a raw string flag and a nested ButtonInfoDetail; the flag is never converted, so callers
 * decide which values count as true.
 */
package com.rendaro.netdoctor.data;

public class ButtonInfo {

    private String isOnlyAssistant;

    private ButtonInfoDetail expertTeam;

    public String getIsOnlyAssistant() {
        return isOnlyAssistant;
    }

    public void setIsOnlyAssistant(String isOnlyAssistant) {
        this.isOnlyAssistant = isOnlyAssistant;
    }

    public ButtonInfoDetail getExpertTeam() {
        return expertTeam;
    }

    public void setExpertTeam(ButtonInfoDetail expertTeam) {
        this.expertTeam = expertTeam;
    }
}
