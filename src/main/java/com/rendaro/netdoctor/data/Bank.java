/*
 * Serializable bank record with public fields; toString returns name, possibly null.
 */
package com.rendaro.netdoctor.data;

import java.io.Serializable;

public class Bank implements Serializable {

    public String id;
    public String level;
    public String banktype;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
