/*
 * Stand-in for the app's token library (not in the tree): NativeHolder.getToken returns a plain
 * 64-bit FNV-1a hash of its input, in hex. The server stand-in only checks that a token is present.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

JNIEXPORT jstring JNICALL
Java_com_rendaro_common_util_NativeHolder_getToken(JNIEnv *env, jclass cls, jstring info) {
    const char *s = (*env)->GetStringUTFChars(env, info, NULL);
    uint64_t h = 1469598103934665603ULL;
    for (const unsigned char *p = (const unsigned char *) s; *p; p++) {
        h ^= *p;
        h *= 1099511628211ULL;
    }
    (*env)->ReleaseStringUTFChars(env, info, s);
    char buf[17];
    snprintf(buf, sizeof buf, "%016llX", (unsigned long long) h);
    return (*env)->NewStringUTF(env, buf);
}
