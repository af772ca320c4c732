package com.rendaro.netdoctor.data;

/**
 * Where a push leads: the jump type and value that IntentRouter reads.
 */
public class PushMessageRenderInfo {

    private String jumpType;
    private String jumpValue;

    public String getJumpType() {
        return jumpType;
    }

    public String getJumpValue() {
        return jumpValue;
    }
}
