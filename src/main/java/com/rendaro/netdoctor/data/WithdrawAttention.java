/*
 * Plain holder pairing an attention id with its text content; both stay null until their setters
 * run.
 */
package com.rendaro.netdoctor.data;

public class WithdrawAttention {

    private String attentionId;

    private String content;

    public String getAttentionId() {
        return attentionId;
    }

    public void setAttentionId(String attentionId) {
        this.attentionId = attentionId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
