/*
 * Holds two lists of reward text lines, one for doctor invites and one for patient invites.
 */
package com.rendaro.netdoctor.data;

import java.util.List;

/**
 * 邀请奖励说明, one line per entry.
 */
public class InviteReward {

    private List<String> doctor;
    private List<String> patient;

    public List<String> getDoctor() {
        return doctor;
    }

    public List<String> getPatient() {
        return patient;
    }
}
