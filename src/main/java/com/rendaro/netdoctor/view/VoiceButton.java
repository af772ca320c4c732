package com.rendaro.netdoctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.rendaro.netdoctor.helper.RecordingDialog;
import com.rendaro.netdoctor.helper.VoiceRecorder;
import com.rendaro.netdoctor.util.CommonUtil;

/**
 * 按住说话的按钮: a press starts recording, sliding up past the cancel distance and releasing
 * drops it, a release sends it when it is long enough, and the dialog says so when it is too
 * short. A recording ends by itself at the longest length, counting the last seconds down.
 */
public class VoiceButton extends Button {

	private static final long MIN_MILLIS = 1000;
	private static final long MAX_MILLIS = 60000;
	private static final long COUNTDOWN_MILLIS = 10000;
	private static final int CANCEL_DISTANCE_DP = 50;

	private VoiceRecorder recorder;
	private final RecordingDialog dialog;
	private boolean recording;
	private boolean wantCancel;
	private long startTime;

	private final Runnable dismissDialog = new Runnable() {
		@Override
		public void run() {
			dialog.dismiss();
		}
	};

	public VoiceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		dialog = new RecordingDialog(context);
		setText("按住 说话");
	}

	public void setMediaRecoderHelper(VoiceRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRecording();
				break;
			case MotionEvent.ACTION_MOVE:
				if (recording) {
					setWantCancel(event.getY() < -CommonUtil.dpToPx(getContext(), CANCEL_DISTANCE_DP));
				}
				break;
			case MotionEvent.ACTION_UP:
				if (recording) {
					if (wantCancel) {
						stopRecording();
					} else {
						finishRecording();
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				stopRecording();
				break;
			default:
				break;
		}
		return true;
	}

	private void startRecording() {
		removeCallbacks(dismissDialog);
		recording = true;
		wantCancel = false;
		startTime = System.currentTimeMillis();
		recorder.start();
		dialog.show();
		dialog.showRecordState();
		setText("松开 结束");
	}

	private void setWantCancel(boolean cancel) {
		if (cancel != wantCancel) {
			wantCancel = cancel;
			if (cancel) {
				dialog.showCancelState();
			} else {
				dialog.showRecordState();
			}
		}
	}

	/**
	 * Sends the recording, or drops it with the too-short notice when it is under a second.
	 */
	private void finishRecording() {
		recording = false;
		setText("按住 说话");
		if (System.currentTimeMillis() - startTime < MIN_MILLIS) {
			recorder.cancel();
			dialog.showTooShortState();
			postDelayed(dismissDialog, MIN_MILLIS);
		} else {
			recorder.finish();
			dialog.dismiss();
		}
	}

	/**
	 * Shows the volume while recording and the seconds left near the end; called every 100 ms.
	 */
	public void refreshState() {
		if (!recording) {
			return;
		}
		long left = MAX_MILLIS - (System.currentTimeMillis() - startTime);
		if (left <= 0) {
			finishRecording();
		} else {
			dialog.setVolumeLevel(recorder.getVolumeLevel(7));
			if (left <= COUNTDOWN_MILLIS && !wantCancel) {
				dialog.setRemainingSeconds(String.valueOf((left + 999) / 1000));
			}
		}
	}

	/**
	 * Drops a recording in progress and closes the dialog.
	 */
	public void stopRecording() {
		if (recording) {
			recording = false;
			recorder.cancel();
			setText("按住 说话");
		}
		removeCallbacks(dismissDialog);
		dialog.dismiss();
	}
}
