package com.rendaro.netdoctor;

/**
 * Marker for classes whose names and members must survive obfuscation (Gson beans, JNI, JS bridge).
 */
public interface NoProguard {
}
