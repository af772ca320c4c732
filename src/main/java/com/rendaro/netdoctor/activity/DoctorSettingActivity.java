/*
 * Lets a doctor turn three services on or off (text consultation, video consultation and picture
 * consultation), set each fee, and choose hospitals for consultation. onCreate loads the stored
 * settings into setting. Until a good reply arrives the switches stay disabled, which keeps the
 * switch handlers, which read setting, from running while it is null. Turning a switch on opens
 * showPriceDialog, whose confirm saves status 1 with the fee; turning it off saves status 0 with
 * fee 0 from onCheckedChanged. Each save reply goes through onSaveResult, and a rejected save
 * reloads all settings. Hospital choices come back from ConsultationHospatilActivity under request
 * code 100.
 */
package com.rendaro.netdoctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.DoctorSetting;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.util.ToastUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生开放的诊疗服务 用于各项咨询服务以及会诊
 */
public class DoctorSettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, PathCallback {
	private ToggleButton textSwitch; // 开启图文咨询
	private ToggleButton videoSwitch; // 开启视频问诊
	private ToggleButton consultationSwitch; // 图文会诊
	private TextView textPrice; // 图文咨询价格
	private TextView videoPrice; // 视频问诊价格
	private TextView consultationPrice; // 图文会诊费用
	private TextView hospitalsText; // 会诊至医院
	private LinearLayout textPriceLayout; // 图文咨询的收费标准
	private LinearLayout videoPriceLayout; // 视频问诊的收费标准
	private LinearLayout videoTimeLayout; // 视频问诊的时间标准
	private ViewGroup hospitalSelectLayout; // 会诊至医院的选择项
	private LinearLayout consultationPriceLayout; // 图文会诊收费标准
	private TextView textTips, videoTips, consultationTips; // 提示
	/**
	 * Holds the price dialog most recently built by showPriceDialog; its button listeners dismiss
	 * whatever this field holds.
	 */
	private Dialog dialog;
	/**
	 * Null until loadSettings gets a parseable reply. showSettings, onCheckedChanged and the
	 * hospital handlers all read it.
	 */
	private DoctorSetting setting;
	/**
	 * Type codes passed to showPriceDialog; they pick which fee label, save call and switch a
	 * dialog acts on.
	 */
	private final int TYPE_TEXT = 1; // 图文咨询价格类型
	private final int TYPE_VIDEO = 2; // 视频问诊价格类型
	private final int TYPE_CONSULTATION= 3; // 图文会诊价格类型

	@Override
	protected void initViews() {
		textSwitch = (ToggleButton) findViewById(R.id.switch_setting_text);
		textPrice = (TextView) findViewById(R.id.tv_setting_text_price);
		textTips = (TextView) findViewById(R.id.tv_setting_text_tips);
		textPriceLayout = (LinearLayout) findViewById(R.id.ll_setting_text_price);
		textSwitch.setOnClickListener(this);
		textSwitch.setOnCheckedChangeListener(this);
		textPriceLayout.setOnClickListener(this);

		videoSwitch = (ToggleButton) findViewById(R.id.switch_setting_video);
		videoPrice = (TextView) findViewById(R.id.tv_setting_video_price);
		videoTimeLayout = (LinearLayout) findViewById(R.id.ll_setting_video_time);
		videoTips = (TextView) findViewById(R.id.tv_setting_video_tips);
		videoSwitch.setOnClickListener(this);
		videoSwitch.setOnCheckedChangeListener(this);
		videoPriceLayout = (LinearLayout) findViewById(R.id.ll_setting_video_price);
		videoPriceLayout.setOnClickListener(this);
		videoTimeLayout.setOnClickListener(this);

		consultationSwitch = (ToggleButton) findViewById(R.id.switch_setting_consultation);
		consultationPriceLayout = (LinearLayout) findViewById(R.id.ll_setting_consultation_price);
		consultationPrice = (TextView) findViewById(R.id.tv_setting_consultation_price);
		hospitalSelectLayout = (ViewGroup) findViewById(R.id.ll_setting_consultation_select_hospital);
		hospitalsText = (TextView) findViewById(R.id.tv_setting_consultation_hospitals);
		consultationTips = (TextView) findViewById(R.id.tv_setting_consultation_tips);
		consultationSwitch.setOnClickListener(this);
		consultationSwitch.setOnCheckedChangeListener(this);
		consultationPriceLayout.setOnClickListener(this);
		hospitalSelectLayout.setOnClickListener(this);

		setSwitchesEnabled(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);
		setupTitleAndLoad();
	}

	private void loadSettings() {
		Map<String, String> params = new HashMap<>();
		requestApi("/api/clinic_setting/getClinicSetting", params, new PathCallback() {
			@Override
			public void onResponse(String result) {
				dismissDialog();
				HttpRequestResponse httpRequestResponse = new BaseRequest()
						.parseResponse(result);
				// When the response reports failure, nothing changes: the switches stay disabled
				// and setDialogCancelable stays false.
				if (httpRequestResponse.result) {
					setting = new BaseRequest().fromJsonElement(
							httpRequestResponse.data, DoctorSetting.class);
					// When fromJsonElement yields null for a success reply, a server-error toast
					// is shown and the screen closes, since the handlers cannot work without
					// setting.
					if (setting == null) {
						Toast.makeText(getApplicationContext(), R.string.toast_server_error, Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// Switches are enabled only after showSettings has filled the screen, so
						// the first tap acts on loaded values.
						showSettings();
						setSwitchesEnabled(true);
						setDialogCancelable(true);
					}
				}
			}
		}, true);
		// Runs right after the request is issued, so every load, including a reload after a failed
		// save, starts with the flag off. Only the success branch above turns it back on.
		setDialogCancelable(false);
	}

	/**
	 * Only the three switches change here; the price, time and hospital rows keep their own
	 * enabled state.
	 */
	private void setSwitchesEnabled(boolean enabled) {
		textSwitch.setEnabled(enabled);
		videoSwitch.setEnabled(enabled);
		consultationSwitch.setEnabled(enabled);
	}

	/**
	 * The progress dialog is closed on success and failure alike. On success the screen text was
	 * already changed before the save was sent, so no redraw is needed.
	 */
	private void onSaveResult(String result) {
		dismissDialog();
		if (!new BaseRequest().parseResponse(result).result) {
			loadSettings();
		}
	}

	/**
	 * 图文咨询设置
	 * 
	 * @param graphicConsultationStatus
	 *            0表示关闭 1表示开启
	 * @param graphicConsultationFee
	 *            服务费用
	 */
	private void saveGraphicConsultation(
			final String graphicConsultationStatus,
			final String graphicConsultationFee) {
		// These save callbacks dismiss the progress dialog. When the server rejects a save, the
		// settings are reloaded so the screen shows the stored values again.
		Map<String, String> params = new HashMap<>();
		params.put("graphicConsultationStatus", graphicConsultationStatus);
		params.put("graphicConsultationFee", graphicConsultationFee);
		requestApi("/api/clinic_setting/graphicConsultationSetting", params,
				new PathCallback() {
					@Override
					public void onResponse(String result) {
						onSaveResult(result);
					}
				}, true);
	}

	/**
	 * 视频问诊设置
	 * 
	 * @param videoSeeStatus
	 *            0表示关闭 1表示开启
	 * @param videoSeeFee
	 *            费用
	 */
	private void saveVideoSetting(final String videoSeeStatus,
			final String videoSeeFee) {
		Map<String, String> params = new HashMap<>();
		params.put("videoSeeStatus", videoSeeStatus);
		params.put("videoSeeFee", videoSeeFee);
		requestApi("/api/clinic_setting/videoSeeSetting", params, new PathCallback() {
			@Override
			public void onResponse(String result) {
				onSaveResult(result);
			}
		}, true);
	}

	/**
	 * 会诊设置
	 */
	private void savePictureConsultation(final String pictureConsultationStatus,
			final String pictureConsultationFee) {
		Map<String, String> params = new HashMap<>();
		params.put("pictureConsultationStatus", pictureConsultationStatus);
		params.put("pictureConsultationFee", pictureConsultationFee);
		requestApi("/api/clinic_setting/pictureConsultationSetting", params,
				new PathCallback() {
					@Override
					public void onResponse(String result) {
						onSaveResult(result);
					}
				}, true);
	}

	/**
	 * 设置图文咨询、视频问诊、会诊收费标准参数<br/>
	 * 
	 * @param title
	 *            标题名称
	 * @param type
	 *            当前参数类型 {@link #TYPE_TEXT 图文咨询}{@link #TYPE_VIDEO 视频问诊}{@link
	 *            #TYPE_CONSULTATION 会诊}
	 * @param cancel
	 * 			   取消时是否关闭对应的开关
	 */
	private void showPriceDialog(String title, final int type, final boolean cancel) {
		// A new view and dialog are built on every call; nothing is reused between calls.
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_edittext_setting, null);
		TextView titleText = (TextView) view.findViewById(R.id.tv_dialog_title);
		final EditText priceEditText = (EditText) view
				.findViewById(R.id.et_dialog);
		Button negative = (Button) view.findViewById(R.id.btn_dialog_negative);
		final Button positive = (Button) view
				.findViewById(R.id.btn_dialog_positive);
		titleText.setText(title);
		priceEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the confirm button's text colour reacts: green when any text is typed,
				// black when the box is empty. The button stays clickable either way.
				if (priceEditText.getEditableText().length() > 0) {
					positive.setTextColor(MyApplication.getAppContext()
							.getResources()
							.getColor(R.color.bt_time_color_green));
				} else {
					positive.setTextColor(MyApplication.getAppContext()
							.getResources().getColor(R.color.black));
				}
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = priceEditText.getEditableText().toString();
				// The raw text, not the parsed number, is what gets shown and saved below.
				int price = CommonUtil.parseIntSafe(text);
				switch (type) {
				case TYPE_TEXT:
					// Text and video fees accept 0 to 10000 inclusive, so "0" and "10000" are both
					// saved. For a rejected value the dialog stays open for another try.
					if (price >= 0 && price <= 10000) {
						textPrice.setText(text);
						saveGraphicConsultation("1", text);
						dialog.dismiss();
					} else {
						ToastUtil.showShort("请输入大于等于0小于等于10000的数");
					}
					break;
				case TYPE_VIDEO:
					if (price >= 0 && price <= 10000) {
						videoPrice.setText(text);
						saveVideoSetting("1", text);
						dialog.dismiss();
					} else {
						ToastUtil.showShort("请输入大于等于0小于等于10000的数");
					}
					break;
					case TYPE_CONSULTATION:
						// Picture consultation fees must lie strictly between 0 and 10000: "0" and
						// "10000" are both refused, while "9999" is accepted.
						if (price <= 0 ) {
							ToastUtil.showShort("图文会诊收费必须大于0");
						} else if (price >= 10000) {
							ToastUtil.showShort("图文会诊收费必须小于10000");
						} else {
							consultationPrice.setText(text);
							savePictureConsultation("1", text);
							dialog.dismiss();
						}
						break;
				default:
					dialog.dismiss();
					break;
				}
			}
		});
		negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel is true only when the dialog was opened by turning a switch on.
				// Unchecking that switch here runs onCheckedChanged, which saves status 0 and
				// hides the fee rows. When the dialog was opened from a price row, cancel just
				// closes it and keeps the old fee.
				if (cancel) {
					switch (type) {
						case TYPE_TEXT:
							textSwitch.setChecked(false);
							break;
						case TYPE_VIDEO:
							videoSwitch.setChecked(false);
							break;
						case TYPE_CONSULTATION:
							consultationSwitch.setChecked(false);
							break;
					}
				}
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.show();
		// With back presses and outside touches disabled, the dialog closes only through its
		// buttons. A switch just turned on therefore ends either with a saved fee or switched off
		// again.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	private void setupTitleAndLoad() {
		showTitle("服务设置");
		setBackButtonVisible(true);
		loadSettings();
	}

	private void showSettings() {
		// Each setChecked that changes a switch's state also runs onCheckedChanged, so turning a
		// switch on here shows its rows and tips; a switch already in the target state fires
		// nothing. Moving a switch from on to off here, as can happen on a reload, also posts a
		// save with status 0.
		if (setting.isTextServiceOn()) {
			textSwitch.setChecked(true);
			textPriceLayout.setVisibility(View.VISIBLE);
			textPrice.setText(setting.getGraphicConsultationFee());
			textTips.setText(setting.getNi_instr_on());
		} else {
			textSwitch.setChecked(false);
			textTips.setText(setting.getNi_instr_off());
		}

		if (setting.isVideoServiceOn()) {
			videoSwitch.setChecked(true);
			videoPriceLayout.setVisibility(View.VISIBLE);
			videoPrice.setText(setting.getVideoSeeFee());
			videoTimeLayout.setVisibility(View.VISIBLE);
			videoTips.setText(setting.getVi_instr_on());
		} else {
			videoSwitch.setChecked(false);
			videoTips.setText(setting.getVi_instr_off());
		}

		if (setting.isConsultationServiceOn()) {
			consultationSwitch.setChecked(true);
			consultationPrice.setText(setting.getPictureConsultationFee());
			consultationTips.setText(setting
					.getConsultationOnServiceContent());
		} else {
			consultationSwitch.setChecked(false);
			consultationTips.setText(setting
					.getConsultationOffServiceContent());
		}
		// Called last so that hospital-name visibility is judged against the consultation switch
		// as just set.
		setHospitalNames(setting.getHospitalNamesString());
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// ToggleButton flips its checked state before this click listener runs, so isChecked is
		// the new state. A dialog opens only when the switch was just turned on; turning it off is
		// handled in onCheckedChanged.
		case R.id.switch_setting_text:
			if (textSwitch.isChecked()) {
				showPriceDialog("图文咨询收费(元)", TYPE_TEXT, true);
			}
			break;
		// Price rows open the same dialog with cancel false, and only while the service is on.
		case R.id.ll_setting_text_price:
			if (textSwitch.isChecked()) {
				showPriceDialog("图文咨询收费(元)", TYPE_TEXT, false);
			}
			break;
		case R.id.switch_setting_video:
			if (videoSwitch.isChecked()) {
				showPriceDialog("视频问诊收费(元)", TYPE_VIDEO, true);
			}
			break;
		case R.id.ll_setting_video_price:
			// false 表示更新数据
			if (videoSwitch.isChecked()) {
				showPriceDialog("视频问诊收费(元)", TYPE_VIDEO, false);
			}
			break;
		// The video time row opens SettingDateActivity with no extras and expects no result.
		case R.id.ll_setting_video_time:
			intent = new Intent(this, SettingDateActivity.class);
			startActivity(intent);
			break;
		case R.id.switch_setting_consultation:
			if (consultationSwitch.isChecked()) {
				showPriceDialog("图文会诊收费(元)", TYPE_CONSULTATION, true);
			}
			break;
		case R.id.ll_setting_consultation_price:
			// false 表示更新数据
			if (consultationSwitch.isChecked()) {
				showPriceDialog("图文会诊收费(元)", TYPE_CONSULTATION, false);
			}
			break;
		case R.id.ll_setting_consultation_select_hospital:
			// 选择医院
			intent = new Intent(this, ConsultationHospatilActivity.class);
			// The current list is handed over only when one exists. Request code 100 is matched in
			// onActivityResult.
			if (setting.getHospitalList() != null) {
				intent.putExtra("hospitalList",
						(Serializable) setting.getHospitalList());
			}
			startActivityForResult(intent, 100);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.switch_setting_text:
			if (isChecked) {
				textPriceLayout.setVisibility(View.VISIBLE);
				textTips.setText(setting.getNi_instr_on());
			} else {
				// Turning a service off saves status 0 and fee 0 at once, with no dialog. Turning
				// it on saves nothing until the price dialog confirms.
				saveGraphicConsultation("0", "0");
				textPriceLayout.setVisibility(View.GONE);
				textTips.setText(setting.getNi_instr_off());
			}
			break;
		case R.id.switch_setting_video:
			if (isChecked) {
				videoPriceLayout.setVisibility(View.VISIBLE);
				videoTimeLayout.setVisibility(View.VISIBLE);
				videoTips.setText(setting.getVi_instr_on());
			} else {
				saveVideoSetting("0", "0");
				videoPriceLayout.setVisibility(View.GONE);
				videoTimeLayout.setVisibility(View.GONE);
				videoTips.setText(setting.getVi_instr_off());
			}
			break;
		case R.id.switch_setting_consultation:
			if (isChecked) {
				consultationPriceLayout.setVisibility(View.VISIBLE);
				hospitalSelectLayout.setVisibility(View.VISIBLE);
				consultationTips.setText(setting
						.getConsultationOnServiceContent());
			} else {
				savePictureConsultation("0", "0");
				consultationPriceLayout.setVisibility(View.GONE);
				// The consultation fee label is cleared on switch-off, unlike the text and video
				// fees, so reopening starts from an empty label.
				consultationPrice.setText("");
				hospitalSelectLayout.setVisibility(View.GONE);
				consultationTips.setText(setting
						.getConsultationOffServiceContent());
			}
			// Runs for both states, so hospital names hide whenever consultation is off.
			updateHospitalsVisibility();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request 100 that carries a hospitalList extra replaces the
		// stored list. A cancel or missing data keeps the old list.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK
				&& data != null) {
			Serializable serializable = data
					.getSerializableExtra("hospitalList");
			if (serializable != null) {
				List list = (List) serializable;
				setting.setHospitalList(list);
				setHospitalNames(setting.getHospitalNamesString());
			}
		}
	}

	private void setHospitalNames(String value) {
		hospitalsText.setText(value);
		updateHospitalsVisibility();
	}

	/**
	 * Names show only when consultation is on and the names text is non-empty. For example, an
	 * empty names string while the switch is on keeps the text hidden.
	 */
	private void updateHospitalsVisibility() {
		if (consultationSwitch.isChecked()
				&& !TextUtils.isEmpty(hospitalsText.getText())) {
			hospitalsText.setVisibility(View.VISIBLE);
		} else {
			hospitalsText.setVisibility(View.GONE);
		}
	}
}
