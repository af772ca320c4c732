// Stand-in for the Tencent IM SDK's core (a sign-in service, not rebuilt): holds the tiny id that
// TIMManager's login gives.
package com.tencent.openqq;

public class IMSdkInt {

    private static final IMSdkInt INSTANCE = new IMSdkInt();

    public long tinyId;

    public static IMSdkInt get() {
        return INSTANCE;
    }

    public long getTinyId() {
        return tinyId;
    }
}
