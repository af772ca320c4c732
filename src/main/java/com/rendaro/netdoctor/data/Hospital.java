package com.rendaro.netdoctor.data;

import java.io.Serializable;

/**
 * 医院. isRegistered "0" marks the "other hospital" entry whose name the doctor types in.
 */
public class Hospital implements Serializable {

    public String hospitalId = "";

    public String hospitalName = "";

    public String isRegistered = "";

    public String getHospitalId() {
        return hospitalId;
    }
}
