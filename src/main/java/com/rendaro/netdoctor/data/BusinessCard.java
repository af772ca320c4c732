/*
 * Holds only the URL of a doctor's card image, and is Serializable.
 */
package com.rendaro.netdoctor.data;

import java.io.Serializable;

/**
 * 医生名片
 */
public class BusinessCard implements Serializable {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
