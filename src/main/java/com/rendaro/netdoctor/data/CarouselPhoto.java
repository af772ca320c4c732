package com.rendaro.netdoctor.data;

import android.text.TextUtils;

/**
 * 首页轮播图
 */
public class CarouselPhoto {

    private String name;
    private String img_url;
    private String http_url;// 点击打开的文章地址
    private String shareContent;

    /**
     * A photo opens its article only when it has one to open.
     */
    public static boolean isValid(CarouselPhoto photo) {
        return photo != null && !TextUtils.isEmpty(photo.http_url);
    }

    public String getName() {
        return name;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getHttp_url() {
        return http_url;
    }

    public String getShareContent() {
        return shareContent;
    }
}
