package com.rendaro.netdoctor.data;

/**
 * 随诊留言
 */
public class MyRetinueChat {
    private String addTime;
    private String content;

    public String getAddTime() {
        return addTime;
    }

    public String getContent() {
        return content;
    }
}
