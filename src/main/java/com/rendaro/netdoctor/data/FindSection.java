package com.rendaro.netdoctor.data;

import java.io.Serializable;

/**
 * A section picked to filter the doctor search.
 */
public class FindSection implements Serializable {

    private String sectionId;
    private String sectionName;

    public String getSectionId() {
        return sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }
}
