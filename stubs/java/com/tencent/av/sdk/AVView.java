// Stand-in for the Tencent AV SDK's view request (which stream of a member, at what size).
package com.tencent.av.sdk;

public class AVView {
    public int videoSrcType;
    public int viewSizeType;
}
