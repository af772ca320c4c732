/*
 * Section tree node: string fields that all default to empty, plus a child list of Sections.
 * toString returns only the name.
 */
package com.rendaro.netdoctor.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Section implements Serializable {

    public String sectionId = "";

    public String sectionName = "";

    public String parentId = "";

    public String isRegistered = "";

    /**
     * 子目录
     */
    public List<Section> list = new ArrayList<>();

    @Override
    public String toString() {
        return sectionName;
    }
}
