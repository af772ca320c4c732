/*
 * Extends Drug with one boolean selection flag, false until set.
 */
package com.rendaro.netdoctor.data;

public class SearchDrug extends Drug {
    private boolean isSelecter;

    public boolean isSelecter() {
        return isSelecter;
    }

    public void setSelecter(boolean selecter) {
        isSelecter = selecter;
    }
}
