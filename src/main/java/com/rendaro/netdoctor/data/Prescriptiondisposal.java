/*
 * Identifies one prescription under a medical record by its id alone.
 */
package com.rendaro.netdoctor.data;

/**
 * 电子病历下的一张处方
 */
public class Prescriptiondisposal {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
