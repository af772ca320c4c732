// Stand-in for the Tencent AV SDK's audio control (a device, not rebuilt): the microphone turns on
// and off; there is no sound to route to a speaker.
package com.tencent.av.sdk;

public class AVAudioCtrl {

    boolean micOn = true;

    public boolean enableMic(boolean enable) {
        micOn = enable;
        return true;
    }

    public boolean enableSpeaker(boolean enable) {
        return true;
    }
}
