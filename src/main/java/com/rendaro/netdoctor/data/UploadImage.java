/*
 * Carries one imageUrls string, stored and returned exactly as set.
 */
package com.rendaro.netdoctor.data;

public class UploadImage {
    private String imageUrls;

    public String getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(String imageUrls) {
        this.imageUrls = imageUrls;
    }
}
