/*
 * One promotion category as three read-only strings: its name, its image URL and the URL it opens.
 */
package com.rendaro.netdoctor.data;

/**
 * 推广分类
 */
public class VipSpreadType {

    private String categoryName;
    private String categoryImageUrl;
    private String targetUrl;

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImageUrl() {
        return categoryImageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
