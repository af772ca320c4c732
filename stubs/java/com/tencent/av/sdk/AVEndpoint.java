// Stand-in for the Tencent AV SDK's room member (a video engine, not rebuilt): its id, camera and
// microphone come from the member's context; view requests complete at once, with no frames.
package com.tencent.av.sdk;

public class AVEndpoint {

    public static class Info {
        public String openId;
    }

    public static class RequestViewListCompleteCallback {
        protected void OnComplete(String[] identifierList, AVView[] avViewList, int result, int requestCount) {
        }
    }

    public static class CancelAllViewCompleteCallback {
        protected void OnComplete(int result) {
        }
    }

    private final AVContext member;

    AVEndpoint(AVContext member) {
        this.member = member;
    }

    public Info getInfo() {
        Info info = new Info();
        info.openId = member.identifier;
        return info;
    }

    public boolean hasCameraVideo() {
        return member.getVideoCtrl().cameraOn;
    }

    public boolean hasAudio() {
        return member.getAudioCtrl().micOn;
    }

    public static int requestViewList(final String[] identifierList, final AVView[] avViewList, final int count,
            final RequestViewListCompleteCallback callback) {
        AVContext.post(new Runnable() {
            @Override
            public void run() {
                callback.OnComplete(identifierList, avViewList, 0, count);
            }
        });
        return 0;
    }

    public static int cancelAllView(final CancelAllViewCompleteCallback callback) {
        AVContext.post(new Runnable() {
            @Override
            public void run() {
                callback.OnComplete(0);
            }
        });
        return 0;
    }
}
