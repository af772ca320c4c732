/*
 * A GLView that records which member identifier and video source type it currently shows, along
 * with mirror, loading, PC-source and render-needed flags. setRender binds a source and
 * clearRender unbinds it. Each flag is only stored here with a setter and, except needRenderVideo,
 * a getter.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import android.content.Context;

import com.tencent.av.opengl.GraphicRendererMgr;
import com.tencent.av.opengl.ui.GLView;

/**
 * 一路视频画面：显示哪个成员的哪种视频源，以及镜像、加载中等显示状态；帧由渲染库绘制。
 */
class GLVideoView extends GLView {

    private String identifier;
    private int videoSrcType;
    private boolean isPC;
    private boolean mirror;
    private boolean loading;
    private boolean needRenderVideo;

    GLVideoView(Context context, GraphicRendererMgr renderMgr) {
    }

    void setRender(String identifier, int videoSrcType) {
        this.identifier = identifier;
        this.videoSrcType = videoSrcType;
    }

    /**
     * Resets to a null identifier and source type 0, the same values a newly built view holds, so
     * a null getIdentifier means the view is bound to no member.
     */
    void clearRender() {
        identifier = null;
        videoSrcType = 0;
    }

    // 丢弃还没画出的帧
    void flush() {
    }

    String getIdentifier() {
        return identifier;
    }

    int getVideoSrcType() {
        return videoSrcType;
    }

    void setIsPC(boolean isPC) {
        this.isPC = isPC;
    }

    boolean isPC() {
        return isPC;
    }

    void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    boolean isMirror() {
        return mirror;
    }

    void enableLoading(boolean loading) {
        this.loading = loading;
    }

    boolean isLoading() {
        return loading;
    }

    void setNeedRenderVideo(boolean needRenderVideo) {
        this.needRenderVideo = needRenderVideo;
    }
}
