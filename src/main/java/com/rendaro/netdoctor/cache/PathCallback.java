package com.rendaro.netdoctor.cache;

public interface PathCallback {
    void onResult2(String str);
}
