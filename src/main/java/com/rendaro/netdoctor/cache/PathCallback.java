/*
 * Callback with a single method that receives one string.
 */
package com.rendaro.netdoctor.cache;

public interface PathCallback {
    void onResponse(String str);
}
