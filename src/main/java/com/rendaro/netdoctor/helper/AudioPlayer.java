/*
 * Plays one audio file at a time through a single shared MediaPlayer and reports its start and end
 * to a PlaybackListener. Calling play with the path that is already current acts as a toggle: the
 * listener gets onFinished(true) and playback stops. Any other path stops the current player
 * first, then builds, prepares and starts a new one on the calling thread. Natural completion
 * clears the current path and reports onFinished(true), while stop reports onFinished(false) to a
 * listener that is still held.
 */
package com.rendaro.netdoctor.helper;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;

/**
 * 封装播放器的类
 *
 */
public class AudioPlayer {
	private MediaPlayer player;
	private String currentPath;
	private PlaybackListener listener;
	private static AudioPlayer instance = null;

	private AudioPlayer() {
	}

	/**
	 * Double-checked lazy creation of the one shared instance.
	 */
	public static AudioPlayer getInstance() {
		if (instance == null) {
			synchronized (AudioPlayer.class) {
				if (instance == null) {
					instance = new AudioPlayer();
				}
			}
		}
		return instance;
	}

	public void play(String path, final PlaybackListener callback) {
		if(TextUtils.equals(currentPath, path)) {
			if (listener != null) {
				//同一路径再次播放时，先通知结束再停止
				listener.onFinished(true);
				// Cleared before stop so that stop does not also report onFinished(false) for the
				// same playback.
				listener = null;
			}
			stop();
		} else {
			stop();
			player = new MediaPlayer();
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					player.reset();
					return false;
				}
			});
			// listener and currentPath are set before prepare, so a failure inside the try block
			// runs stop, which clears currentPath and reports onFinished(false) to this callback.
			listener = callback;
			currentPath = path;
			try {
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						currentPath = null;
						callback.onFinished(true);
						listener = null;
					}
				});
				player.setDataSource(path);
				player.prepare();
				player.start();
				callback.onStart();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				stop();
			} catch (SecurityException e) {
				e.printStackTrace();
				stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				stop();
			} catch (IOException e) {
				e.printStackTrace();
				stop();
			}
		}
	}

	/**
	 * The listener gets onFinished(false) only when a player existed to release.
	 */
	public void stop() {
		currentPath = null;
		if (player != null) {
			player.release();
			player = null;
			if (listener != null) {
				listener.onFinished(false);
			}
		}
	}

	public interface PlaybackListener {
		void onStart();
		void onFinished(boolean isPlayingCompleted);
	}
}
