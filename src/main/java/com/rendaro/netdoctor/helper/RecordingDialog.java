/*
 * Wraps a dialog that gives feedback during voice recording through an icon, a volume image and a
 * text line. show opens it, non-cancelable, with all three views visible. The three state methods
 * then swap icon and text between recording, want-to-cancel and too-short, and setVolumeLevel
 * changes the volume image. Those four methods act only while the dialog is showing, so calls made
 * before show or after dismiss are ignored.
 */
package com.rendaro.netdoctor.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.netdoctor.R;

/**
 * 录音对话框
 *
 */
public class RecordingDialog {
	private final Dialog dialog;
	private Context context;

	private final ImageView iconView;
	private final ImageView voiceView;
	private final TextView textView;

	public RecordingDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.Theme_audioDialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent; the dialog's content view then holds the layout.
		View v = inflater.inflate(R.layout.dialog_mediarecoder, null);
		dialog.setContentView(v);

		// The views are looked up once here and reused by every state method.
		iconView = (ImageView) dialog.findViewById(R.id.dialog_icon);
		voiceView = (ImageView) dialog.findViewById(R.id.dialog_voice);
		textView = (TextView) dialog.findViewById(R.id.recorder_dialogtext);
	}

	public void dismiss() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 显示想要取消的状态
	 */
	public void showCancelState() {
		if(dialog != null && dialog.isShowing()) {
			iconView.setVisibility(View.VISIBLE);
			// The cancel state hides the volume image; showRecordState shows it again.
			voiceView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);

			iconView.setImageResource(R.drawable.cancel);
			textView.setText(R.string.want_to_cancle);
		}
	}

	/**
	 * 这里是普通状态，显示的图标和文字都是正常的
	 */
	public void showRecordState() {
		if(dialog != null && dialog.isShowing()) {
			iconView.setVisibility(View.VISIBLE);
			voiceView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);

			iconView.setImageResource(R.drawable.recorder);
			textView.setText(R.string.shouzhishanghua);
		}
	}

	/**
	 * 这里是时间太短状态，显示的图标和文字都是时间太短的图标
	 */
	public void showTooShortState() {
		if(dialog != null && dialog.isShowing()) {
			iconView.setVisibility(View.VISIBLE);
			voiceView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);

			iconView.setImageResource(R.drawable.voice_to_short);
			textView.setText(R.string.tooshort);
		}
	}

	public void show() {
		iconView.setVisibility(View.VISIBLE);
		voiceView.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
		// Made non-cancelable on every show, which overrides an earlier setCancelable(true).
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 设置音量大小显示，1是最小，7是最大声
     */
	public void setVolumeLevel(int level) {
		if(dialog != null && dialog.isShowing()) {
			// Levels outside 1 to 7 keep resId at 0 and leave the current image. Example: level 0
			// or 8 changes nothing.
			int resId = 0;
			switch (level) {
				case 1:
					resId = R.drawable.v1;
					break;
				case 2:
					resId = R.drawable.v2;
					break;
				case 3:
					resId = R.drawable.v3;
					break;
				case 4:
					resId = R.drawable.v4;
					break;
				case 5:
					resId = R.drawable.v5;
					break;
				case 6:
					resId = R.drawable.v6;
					break;
				case 7:
					resId = R.drawable.v7;
					break;
				default:
					break;
			}
			if(resId != 0) {
				voiceView.setImageResource(resId);
			}
		}
	}

	public void setCancelable(boolean cancelable) {
		if(dialog != null) {
			dialog.setCancelable(cancelable);
		}
	}

	/**
	 * Unlike the state methods, this sets the text even when the dialog is not showing. The given
	 * string fills the placeholder unchanged.
	 */
	public void setRemainingSeconds(String secondString) {
		String resultString = String.format("您还可以说话%s秒", secondString);
		textView.setText(resultString);
	}
}
