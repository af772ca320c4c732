/*
 * Value object for one illness lookup result, with bare accessors and no validation. All three
 * fields are Strings, so Java serialization needs no extra handling, and because equals is not
 * overridden, equality is by identity.
 */
package com.rendaro.netdoctor.data;

import com.rendaro.netdoctor.NoProguard;

import java.io.Serializable;

/**
 * 术语查询 -- 疾病
 */


public class IllnessInfo implements NoProguard, Serializable {
    //疾病代码
    private String illnessCode;
    //疾病名称
    private String illnessContent;
    //关键词
    private String keyword;

    public String getIllnessCode() {
        return illnessCode;
    }

    public void setIllnessCode(String illnessCode) {
        this.illnessCode = illnessCode;
    }

    public String getIllnessContent() {
        return illnessContent;
    }

    public void setIllnessContent(String illnessContent) {
        this.illnessContent = illnessContent;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
