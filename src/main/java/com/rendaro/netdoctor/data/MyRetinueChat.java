package com.rendaro.netdoctor.data;

/**
 * 随诊留言: the patient's questions and my answers, under answerContent as answerRetinue posts
 * them.
 */
public class MyRetinueChat {
    private String addTime;
    private String answerContent;

    public String getAddTime() {
        return addTime;
    }

    public String getContent() {
        return answerContent;
    }
}
