package com.rendaro.netdoctor.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 地区: a province holds its cities in list.
 */
public class Area implements Serializable {

    private String id = "";
    private String name = "";
    private List<Area> list = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Area> getList() {
        return list;
    }

    /**
     * List widgets that render items through toString show the area name.
     */
    @Override
    public String toString() {
        return name;
    }
}
