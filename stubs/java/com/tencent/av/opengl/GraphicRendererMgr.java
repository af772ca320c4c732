// Stand-in for the Tencent AV SDK's frame renderer manager (a renderer, not rebuilt): it holds no
// native decoder, so no frames reach the video views.
package com.tencent.av.opengl;

public class GraphicRendererMgr {

    public void setSelfId(String selfId) {
        // no frames to tell apart
    }

    public long getRecvDecoderFrameFunctionptr() {
        return 0L;
    }
}
