/*
 * Requests or releases transient audio focus on the music stream through the system AudioManager,
 * and does nothing when the context is null.
 */
package com.rendaro.netdoctor.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class AudioFocusHelper {
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static void setAudioFocus(Context context, boolean focus) {
        if (context != null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // A null listener is passed, so focus loss caused by other apps is never reported back
            // here.
            if (focus) {
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            } else {
                am.abandonAudioFocus(null);
            }
        }
    }
}
