/*
 * Records microphone audio to an AMR narrowband file whose path comes from the callback. start
 * opens the recorder in an AsyncTask background step. onPostExecute then reports
 * onRecordingStarted, or stops at once if a stop was asked for in the meantime. The caller ends a
 * recording with finish, which hands the file to the callback, or with cancel, which deletes it.
 * The recording and stopped flags are shared between the task and these methods.
 */
package com.rendaro.netdoctor.helper;

import android.media.MediaRecorder;
import android.os.AsyncTask;

import com.rendaro.netdoctor.util.Logger;

import java.io.File;

/**
 * 封装录音的类
 *
 */
public class VoiceRecorder {
	private RecordingCallback callback;
	private MediaRecorder recorder;
	private File outputFile;
	private boolean recording;
	private boolean stopped;

	public VoiceRecorder(RecordingCallback callback) {
		this.callback = callback;
	}

	public void start() {
		stopped = false;
		new StartRecordTask().execute();
	}

	/**
	 * Maps the recorder's peak amplitude to a level from 1 to maxLevel. The amplitude becomes
	 * decibels as 20·log10, is clamped to 51..90, and falls into one of maxLevel bands of width
	 * (90.3-50)/maxLevel. Example: with maxLevel 7 the band is about 5.76; an amplitude of 1000
	 * gives 60 dB, and (60-50)/5.76 ≈ 1.74 rounds up to 2. A clamped 90 dB gives 40/5.76 ≈ 6.95,
	 * which rounds up to 7.
	 */
	public int getVolumeLevel(int maxLevel) {
		if(recording && recorder != null) {
			try {
				double db = 0;
				double ratio = recorder.getMaxAmplitude();
				// An amplitude of 0 or 1 leaves db at 0, which the clamp raises to 51, giving
				// level 1.
				if (ratio > 1) {
					db = 20 * Math.log10(ratio);
				}
				Logger.logInfo("分贝值：" + db);
				//去掉错误值（小于下限，大于上限）
				int floor = 50;
				int ceil = 90;
				double temp = Math.max(db, floor + 1);
				temp = Math.min(temp, ceil);
				double partition = (90.3 - floor) / maxLevel;
				temp =  Math.ceil((temp - floor) / partition);
				return (int)temp;
			} catch (Exception e) {
			}
		}
		// 可能不是录音过程中的操作
		return 1;
	}

	/**
	 * Acts only when start succeeded and the recorder has not already been released. A stop that
	 * comes before the start has finished is done once it has.
	 */
	public void stopRecorder() {
		stopped = true;
		if (recording && recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stop throws when no audio has been captured yet; the recorder is released all the same
			}
			recorder.release();
			recorder = null;
		}
	}

	public void cancel() {
		stopRecorder();
		// The file is deleted after the recorder has been stopped and released.
		if (outputFile != null)
			outputFile.delete();
		outputFile = null;
	}

	public void finish() {
		stopRecorder();
		// outputFile is null here if start failed. It is cleared after the callback, so a second
		// finish passes null.
		callback.onRecordingFinished(outputFile);
		outputFile = null;
	}

	private class StartRecordTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Reset first so that a failed start leaves recording false, and getVolumeLevel
				// and stopRecorder then do nothing.
				recording = false;
				String outputPath = callback.getOutputPath();
				outputFile = new File(outputPath);
				// Any existing file at the path is removed before the new recording is written.
				if (outputFile.exists()) {
					outputFile.delete();
				}
				recorder = new MediaRecorder();
				recorder.setOutputFile(outputFile.getAbsolutePath());
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// AMR narrowband format and encoder at 8000 Hz, the sampling rate that codec uses.
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setAudioSamplingRate(8000);
				recorder.prepare();
				recorder.start();
				recording = true;
			} catch (Exception e) {
				e.printStackTrace();
				// A failed start hands no file on: finish() passes null.
				if (recorder != null) {
					recorder.release();
					recorder = null;
				}
				outputFile = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Carries out a stop that arrived while the background step was running: at that time
			// stopRecorder found recording false or no recorder, and so did nothing.
			if (stopped) {
				stopRecorder();
			} else if(callback != null && recording) {
				callback.onRecordingStarted();
			}
		}
	}

	public interface RecordingCallback {
		void onRecordingStarted();
		void onRecordingFinished(File recordingFile);
		String getOutputPath();
	}
}
