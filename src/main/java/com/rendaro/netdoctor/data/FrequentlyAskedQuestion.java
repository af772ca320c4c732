/*
 * Pairs a common question's title with its URL.
 */
package com.rendaro.netdoctor.data;

/**
 * 常见问题
 */
public class FrequentlyAskedQuestion {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
