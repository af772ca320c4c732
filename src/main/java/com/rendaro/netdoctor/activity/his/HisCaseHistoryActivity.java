/*
 * Edits one outpatient medical record for a visit. The visit id, visit date and an optional case
 * id arrive through the intent. Doctor, patient and report-count headers load first, and when a
 * case id is present the saved record fills the vital-sign fields, voice-enabled text fields,
 * selected illness and image grid. The photo list ends in an add-photo placeholder, so the code
 * treats its size minus one as the photo count and recomputes the shared Constants.MAX_SELECTION
 * from it after each change. Saving validates the form, then either saves at once or first
 * compresses and uploads new local photos and merges their returned URLs with the ones already on
 * the server.
 */
package com.rendaro.netdoctor.activity.his;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendaro.common.activity.GalleryActivity;
import com.rendaro.common.helper.StringParser;
import com.rendaro.common.view.VoiceEditText;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.UploadWithPhotoBaseActivity;
import com.rendaro.netdoctor.adapter.LocalPhotoAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.CaseDoctorInfo;
import com.rendaro.netdoctor.data.CasePatientInfo;
import com.rendaro.netdoctor.data.Constants;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.IllnessInfo;
import com.rendaro.netdoctor.data.PYEMRInfo;
import com.rendaro.netdoctor.data.PatientInfo;
import com.rendaro.netdoctor.data.RecordItem;
import com.rendaro.netdoctor.data.UploadImage;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.item.LocalPhotoItem;
import com.rendaro.netdoctor.view.ExpandedGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener and as the photo grid's listener, so the adapter's click, add
 * and delete callbacks arrive at the methods below.
 */
public class HisCaseHistoryActivity extends UploadWithPhotoBaseActivity
		implements LocalPhotoAdapter.PhotoGridListener {

	private ImageView doctorImage;
	private TextView doctorNameText;
	private TextView hospitalNameText;
	private TextView sectionNameText;
	private TextView patientNameText;
	private TextView patientSexText;
	private TextView patientAgeText;

	private EditText systolicEdit;
	private EditText diastolicEdit;
	private EditText heartRateEdit;
	private EditText respirationEdit;
	private TextView visitTimeText;
	private TextView inspectionCountText;
	private TextView experimentCountText;
	private TextView emrCountText;
	private TextView prescriptionCountText;

	private RelativeLayout inspectionLayout;
	private RelativeLayout experimentLayout;
	private RelativeLayout emrLayout;
	private RelativeLayout prescriptionLayout;

	private VoiceEditText chiefComplaintEdit;
	private VoiceEditText familyHistoryEdit;
	private VoiceEditText allergyHistoryEdit;
	private VoiceEditText presentIllnessEdit;
	private VoiceEditText pastIllnessEdit;
	private VoiceEditText auxiliaryExamEdit;
	private TextView illnessText;
	private ImageView editIllnessButton;
	private VoiceEditText preliminaryDiagnosisEdit;
	private VoiceEditText treatmentOpinionEdit;

	private LinearLayout addImageLayout;
	private ExpandedGridView imageGrid;
	private TextView signatureText;
	private ImageView signatureImage;

	private Button saveButton;

	/**
	 * Set to the last record that showEmr displayed.
	 */
	private PYEMRInfo emrInfo;
	private String visitId;
	private String visitDate;

	/**
	 * An empty case id means a new record: initData then skips loadEmr and shows the empty illness
	 * state.
	 */
	private String caseId;

	/**
	 * Server URLs of images already saved with this record. save compares their count with the
	 * photo count to detect new local photos, and saveEmr sends them along with any newly uploaded
	 * URLs.
	 */
	private final List<String> uploadedImageUrls = new ArrayList<>();

	/**
	 * Stays "0" until requestElecSign succeeds and sets it to "1". validateInput refuses to save
	 * while it is "0", and saveEmr sends it as isCreateElecSign.
	 */
	private String elecSignFlag = "0";

	/**
	 * One watcher per field, so onDetachedFromWindow can remove the same instance that
	 * onAttachedToWindow added. A fresh instance would not match any registered listener.
	 */
	private final Map<EditText, TextWatcher> watcherMap = new HashMap<>();
	/**
	 * One error popup per view, created on first use and reused for every later message or
	 * dismissal.
	 */
	private final Map<View, PopupWindow> popupMap = new HashMap<>();
	/**
	 * Null means no illness is selected. It drives the add/clear icon on the edit button and lets
	 * the diagnosis text stay empty when an illness is chosen.
	 */
	private IllnessInfo illnessInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because initViews, which calls findViewById, is
		// not called in this class and so runs from the base class.
		setContentView(R.layout.activity_his_case_history);

		super.onCreate(savedInstanceState);

		// Runs after super.onCreate so that illnessText and editIllnessButton are already bound
		// when the new-record branch uses them.
		initData();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
		showTitle("示例诊所门诊病历");

		doctorImage = (ImageView) findViewById(R.id.iv_doctor_img);
		doctorNameText = (TextView) findViewById(R.id.tv_doctor_name);
		hospitalNameText = (TextView) findViewById(R.id.tv_hospital);
		sectionNameText = (TextView) findViewById(R.id.tv_section);
		patientNameText = (TextView) findViewById(R.id.tv_patient_name);
		patientSexText = (TextView) findViewById(R.id.tv_sex);
		patientAgeText = (TextView) findViewById(R.id.tv_age);

		systolicEdit = (EditText) findViewById(R.id.et_height_pressure);
		diastolicEdit = (EditText) findViewById(R.id.tv_low_pressure);
		heartRateEdit = (EditText) findViewById(R.id.et_heartbeat);
		respirationEdit = (EditText) findViewById(R.id.et_breathe);
		visitTimeText = (TextView) findViewById(R.id.tv_time);
		inspectionCountText = (TextView) findViewById(R.id.tv_jiancha_num);
		experimentCountText = (TextView) findViewById(R.id.tv_huayan_num);
		emrCountText = (TextView) findViewById(R.id.tv_bingli_num);
		prescriptionCountText = (TextView) findViewById(R.id.tv_chufang_num);

		inspectionLayout = (RelativeLayout) findViewById(R.id.rl_jiancha);
		inspectionLayout.setOnClickListener(this);
		experimentLayout = (RelativeLayout) findViewById(R.id.rl_huayan);
		experimentLayout.setOnClickListener(this);
		emrLayout = (RelativeLayout) findViewById(R.id.rl_bingli);
		emrLayout.setOnClickListener(this);
		prescriptionLayout = (RelativeLayout) findViewById(R.id.rl_chufang);
		prescriptionLayout.setOnClickListener(this);

		chiefComplaintEdit = (VoiceEditText) findViewById(R.id.vet_zhusu);
		familyHistoryEdit = (VoiceEditText) findViewById(R.id.vet_jiazu);
		allergyHistoryEdit = (VoiceEditText) findViewById(R.id.vet_guomin);
		presentIllnessEdit = (VoiceEditText) findViewById(R.id.vet_xianbingshi);
		pastIllnessEdit = (VoiceEditText) findViewById(R.id.vet_jiwangshi);
		auxiliaryExamEdit = (VoiceEditText) findViewById(R.id.vet_fuzhujiancha);
		illnessText = (TextView) findViewById(R.id.tv_history_bingli);
		editIllnessButton = (ImageView) findViewById(R.id.btn_edit);
		editIllnessButton.setOnClickListener(this);
		preliminaryDiagnosisEdit = (VoiceEditText) findViewById(R.id.vet_yice);
		treatmentOpinionEdit = (VoiceEditText) findViewById(R.id.vet_yijian);

		// Each voice field is started with this activity, so speech input can fill any of the
		// eight text sections.
		chiefComplaintEdit.startRecognition(this);
		familyHistoryEdit.startRecognition(this);
		allergyHistoryEdit.startRecognition(this);
		presentIllnessEdit.startRecognition(this);
		pastIllnessEdit.startRecognition(this);
		auxiliaryExamEdit.startRecognition(this);
		preliminaryDiagnosisEdit.startRecognition(this);
		treatmentOpinionEdit.startRecognition(this);

		addImageLayout = (LinearLayout) findViewById(R.id.btn_addimage);
		addImageLayout.setOnClickListener(this);
		imageGrid = (ExpandedGridView) findViewById(R.id.layout_interrogationadd_grid);
		// photoItems and adapter come from the base class. The adapter reports clicks back to this
		// activity through the last argument.
		adapter = new LocalPhotoAdapter(this, photoItems, R.drawable.shangchuantupian, this);
		((LocalPhotoAdapter) adapter).setItemSize(70);
		imageGrid.setAdapter(adapter);
		// Called once here so the add button or the grid is shown to match the list before any
		// record loads.
		onPhotosChanged();

		signatureText = (TextView) findViewById(R.id.tv_recipe_signature);
		signatureText.setOnClickListener(this);
		signatureImage = (ImageView) findViewById(R.id.iv_recipe_signature);
		// Shows the placeholder stamp until a signature image replaces it in requestElecSign.
		signatureImage.setImageDrawable(MyApplication.getAppContext().getResources()
				.getDrawable(R.drawable.ico_ykz));

		saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(this);
	}

	/**
	 * Reads the three intent extras before any request, because both loads send them as
	 * parameters.
	 */
	private void initData() {
		caseId = getIntent().getStringExtra("id");
		visitId = getIntent().getStringExtra("visitId");
		visitDate = getIntent().getStringExtra("visitDate");
		loadPatientInfo();
		setMaxSelection(8);

		if (!TextUtils.isEmpty(caseId)) {
			loadEmr();
		} else {
			illnessText.setText("请选择");
			illnessText.setTextColor(getResources().getColor(R.color.global_text));
			editIllnessButton.setImageResource(R.drawable.jia);
		}
	}

	/**
	 * Fetches header data by visit id and date. On success it fills the doctor, patient and
	 * report-count views. On failure it shows a reload page whose click repeats this same request.
	 */
	private void loadPatientInfo(){
		Map<String, String> params = new HashMap<>();
		params.put("visitId", visitId);
		params.put("visitDate", visitDate);
		requestApi("/api/puyang_hospital/getPatientInfo", params, new PathCallback() {
			@Override
			public void onResponse(String result) {
				dismissDialogs();
				HttpRequestResponse rs = new BaseRequest().parseResponse(result);
				if(rs.result){
					CasePatientInfo patientCase = new BaseRequest().fromJsonElement(rs.data,
							CasePatientInfo.class);
					// A null parse result leaves the header views unchanged.
					if(patientCase != null){
						showDoctorInfo(patientCase.getDoctorInfo());
						showPatientInfo(patientCase.getPatientInfo());
						showReportCounts(patientCase.getList());
					}
				}else{
					showReloadPage(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadPatientInfo();
						}
					});
				}
			}
		},false);
	}

	/**
	 * Fetches the saved record by case id. On failure it shows a reload page that retries this
	 * method.
	 */
	private void loadEmr() {
		Map<String, String> params = new HashMap<>();
		params.put("id", caseId);
		requestApi("/api/puyang_hospital/getEMR", params, new PathCallback() {
			@Override
			public void onResponse(String result) {
				dismissDialogs();
				HttpRequestResponse rs = new BaseRequest().parseResponse(result);
				if(rs.result) {
					PYEMRInfo emr = new BaseRequest().fromJsonElement(rs.data, PYEMRInfo.class);
					if(emr != null) {
						// Stored before showEmr because showEmr reads the field, not the record,
						// to draw the illness row.
						illnessInfo = emr.getIllnessInfo();
						showEmr(emr);
					}
				} else {
					showReloadPage(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadEmr();
						}
					});
				}
			}
		}, true);
	}

	/**
	 * Copies the record into the form. Each field is overwritten only when the server value is
	 * non-empty, so empty values keep whatever the field already holds.
	 */
	private void showEmr(PYEMRInfo emr) {
		emrInfo = emr;
		visitTimeText.setText(emr.getVisitDate());

		if (!TextUtils.isEmpty(emr.getMedicalInformation().getBloodPressure().getHigh())) {
			systolicEdit.setText(emr.getMedicalInformation().getBloodPressure().getHigh());
		}
		if (!TextUtils.isEmpty(emr.getMedicalInformation().getBloodPressure().getLow())) {
			diastolicEdit.setText(emr.getMedicalInformation().getBloodPressure().getLow());
		}
		if (!TextUtils.isEmpty(emr.getMedicalInformation().getRespiratoryRate())) {
			respirationEdit.setText(emr.getMedicalInformation().getRespiratoryRate());
		}
		if (!TextUtils.isEmpty(emr.getMedicalInformation().getSphygmus())) {
			heartRateEdit.setText(emr.getMedicalInformation().getSphygmus());
		}
		if (!TextUtils.isEmpty(emr.getZhusu())) {
			chiefComplaintEdit.setText(emr.getZhusu());
		}
		if (!TextUtils.isEmpty(emr.getJiazushi())) {
			familyHistoryEdit.setText(emr.getJiazushi());
		}
		if (!TextUtils.isEmpty(emr.getGuominshi())) {
			allergyHistoryEdit.setText(emr.getGuominshi());
		}
		if (!TextUtils.isEmpty(emr.getXianbinshi())) {
			presentIllnessEdit.setText(emr.getXianbinshi());
		}
		if (!TextUtils.isEmpty(emr.getJiwangshi())) {
			pastIllnessEdit.setText(emr.getJiwangshi());
		}
		if (!TextUtils.isEmpty(emr.getFuzhudiaocha())) {
			auxiliaryExamEdit.setText(emr.getFuzhudiaocha());
		}
		if (!TextUtils.isEmpty(emr.getChubuzhenduan())) {
			preliminaryDiagnosisEdit.setText(emr.getChubuzhenduan());
		}
		if (!TextUtils.isEmpty(emr.getZhiliaoyijian())) {
			treatmentOpinionEdit.setText(emr.getZhiliaoyijian());
		}

		if(illnessInfo != null) {
			// Code and content are joined with no separator.
			illnessText.setText(illnessInfo.getIllnessCode() + illnessInfo.getIllnessContent());
			illnessText.setTextColor(getResources().getColor(R.color.color_333));
			editIllnessButton.setImageResource(R.drawable.guanbi);
		} else {
			illnessText.setText("请选择");
			illnessText.setTextColor(getResources().getColor(R.color.global_text));
			editIllnessButton.setImageResource(R.drawable.jia);
		}

		// The photo list is rebuilt from scratch, so any local photos picked before the record
		// arrived are discarded.
		photoItems.clear();
		// the last item is the add-photo placeholder
		photoItems.add(new LocalPhotoItem());

		// Mirrors the server image list so later saves know which entries are already uploaded.
		uploadedImageUrls.clear();
		uploadedImageUrls.addAll(emr.getImageUrls());
		for (int i = 0; i < emr.getImageUrls().size(); i++) {
			LocalPhotoItem item = new LocalPhotoItem();
			item.setFilePath(emr.getImageUrls().get(i));
			// Inserting at size minus one keeps the placeholder last. With two URLs the list goes
			// [P], then [u0, P], then [u0, u1, P].
			photoItems.add(photoItems.size() - 1, item);
		}
		adapter.notifyDataSetChanged();
		// Remaining slots equal the limit minus the real photo count. With two loaded images the
		// size is 3, so two slots are used.
		Constants.MAX_SELECTION = Constants.MAX_BINGLI_SELECTION - (photoItems.size() - 1);
		onPhotosChanged();
	}

	private void showDoctorInfo(CaseDoctorInfo doctor) {
		new BaseRequest().loadImageInto(MyApplication.getAppContext(),
				doctor.getDisplayImage(), doctorImage,
				R.drawable.ico_ykz, R.drawable.ico_ykz);

		// Shown as name and level joined by a slash.
		doctorNameText.setText(doctor.getDoctorName() + '/' + doctor.getLevelCnName());
		hospitalNameText.setText(doctor.getHospitalName());
		sectionNameText.setText(doctor.getSectionName());
	}

	private void showPatientInfo(PatientInfo patient) {
		patientNameText.setText(patient.getPatientName());
		patientSexText.setText(patient.getSexCn());
		patientAgeText.setText(patient.getAge());
		// The intent's visit date fills the time view here. showEmr later writes the record's own
		// date, so whichever response arrives last decides what shows.
		visitTimeText.setText(visitDate);
	}

	/**
	 * Each known report type sets its own count label. Unknown types are ignored, and a later item
	 * of the same type overwrites an earlier one.
	 */
	private void showReportCounts(List<RecordItem> list) {
		for (RecordItem item : list) {
			if (item.getReportType().equals("inspectionReport")) {
				inspectionCountText.setText(String.format("(%s)", item.getRedFlagNum()));
			} else if (item.getReportType().equals("experimentReport")) {
				experimentCountText.setText(String.format("(%s)", item.getRedFlagNum()));
			} else if (item.getReportType().equals("electronicMedical")) {
				emrCountText.setText(String.format("(%s)", item.getRedFlagNum()));
			} else if (item.getReportType().equals("electronicPrescription")) {
				prescriptionCountText.setText(String.format("(%s)", item.getRedFlagNum()));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first. Ids not handled below fall to default and are
		// ignored here.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.iv_title_bar_left:
				confirmExit();
				break;
			case R.id.btn_save:
				save();
				break;
			case R.id.tv_recipe_signature:
				requestElecSign();
				break;
			// Toggles the selection. With none chosen it opens the picker under request code 133;
			// otherwise it clears the choice and restores the "please select" state.
			case R.id.btn_edit:
				if (illnessInfo == null) {
					Intent intent = new Intent(this, IllnessListActivity.class);
					startActivityForResult(intent, 133);
				} else {
					illnessInfo = null;
					illnessText.setText("请选择");
					illnessText.setTextColor(getResources().getColor(R.color.global_text));
					editIllnessButton.setImageResource(R.drawable.jia);
				}
				break;
			// The four report cases pass the same visit id and date and differ only in the target
			// screen and type constant.
			case R.id.rl_jiancha:
				Intent j = new Intent(this, HisPatientReportListActivity.class);
				j.putExtra("type", HisPatientReportListActivity.INSPECTION_TYPE);
				j.putExtra("visitId", visitId);
				j.putExtra("visitDate", visitDate);
				startActivity(j);
				break;
			case R.id.rl_huayan:
				Intent h = new Intent(this, HisPatientReportListActivity.class);
				h.putExtra("type", HisPatientReportListActivity.EXPERIMENT_TYPE);
				h.putExtra("visitId", visitId);
				h.putExtra("visitDate", visitDate);
				startActivity(h);
				break;
			case R.id.rl_bingli:
				Intent b = new Intent(this, HisEmrAndPrescriptionListActivity.class);
				b.putExtra("type", HisEmrAndPrescriptionListActivity.TYPE_EMR);
				b.putExtra("visitId", visitId);
				b.putExtra("visitDate", visitDate);
				startActivity(b);
				break;
			case R.id.rl_chufang:
				Intent p = new Intent(this, HisEmrAndPrescriptionListActivity.class);
				p.putExtra("type", HisEmrAndPrescriptionListActivity.TYPE_PRESCRIPTION);
				p.putExtra("visitId", visitId);
				p.putExtra("visitDate", visitDate);
				startActivity(p);
				break;
			case R.id.btn_addimage:
				onAddClick();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 133 && resultCode == Activity.RESULT_OK) {
			illnessInfo = (IllnessInfo) data.getSerializableExtra("data");
			if(illnessInfo != null) {
				editIllnessButton.setImageResource(R.drawable.guanbi);
				illnessText.setText(illnessInfo.getIllnessCode() + illnessInfo.getIllnessContent());
				illnessText.setTextColor(getResources().getColor(R.color.color_333));
			}
		}
	}

	/**
	 * Target type for parsing the signature response. It holds only the signature image URL.
	 */
	private class Signature implements NoProguard {

		private String elecSignUrl;

		public String getElecSignUrl() {
			return elecSignUrl;
		}

		public void setElecSignUrl(String elecSignUrl) {
			this.elecSignUrl = elecSignUrl;
		}
	}

	/**
	 * Asks the server for the doctor's signature with no parameters. On success it shows the
	 * image, hides the prompt text and sets the flag to "1". Any failure leaves the flag at "0",
	 * so saving stays blocked.
	 */
	private void requestElecSign() {
		requestApi("/api/doctor_retinue/preElecSign", null, new PathCallback() {
			@Override
			public void onResponse(String result) {
				dismissDialog();
				HttpRequestResponse rs = new BaseRequest().parseResponse(result);
				if(rs.result && rs.data != null){
					JsonObject json = rs.data.getAsJsonObject();
					Signature sign = new BaseRequest().fromJsonElement(json,Signature.class);
					if (sign != null) {
						String url = sign.getElecSignUrl();
						new BaseRequest().loadImage(MyApplication.getAppContext(), url,
								signatureImage,
								R.drawable.ico_ykz, R.drawable.ico_ykz);
						signatureText.setVisibility(View.GONE);
						signatureImage.setVisibility(View.VISIBLE);
						elecSignFlag = "1";
					}
				}
			}
		}, false);
	}

	@Override
	protected void onPhotosChanged() {
		if (photoItems.size() > 1) {
			addImageLayout.setVisibility(View.GONE);
			imageGrid.setVisibility(View.VISIBLE);
		} else {
			addImageLayout.setVisibility(View.VISIBLE);
			imageGrid.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPhotoClick(int position) {
		List<String> photoPaths = new ArrayList<>();
		if (photoItems.size() > 1) {
			for (int i = 0; i < photoItems.size() -1; i++) {
				photoPaths.add(photoItems.get(i).filePath);
			}
		}
		GalleryActivity.start(HisCaseHistoryActivity.this, photoPaths, position);
	}

	@Override
	public void onAddClick() {
		if (Constants.MAX_SELECTION < 1) {
			Toast.makeText(this, "最多可以选择" + Constants.MAX_BINGLI_SELECTION + "张图片",
					Toast.LENGTH_SHORT).show();
		} else {
			showPhotoSourceDialog(false);
		}
	}

	@Override
	public void onDeleteClick(int position) {
		String deletedPath = photoItems.get(position).filePath;
		if(uploadedImageUrls.contains(deletedPath)) {
			uploadedImageUrls.remove(deletedPath);
		}
		photoItems.remove(position);
		adapter.notifyDataSetChanged();

		// Recomputed exactly as in showEmr, freeing one slot per deleted photo.
		Constants.MAX_SELECTION = Constants.MAX_BINGLI_SELECTION - (photoItems.size() - 1);
		onPhotosChanged();
	}

	/**
	 * Returns the cached watcher for the field or creates one. Calls for the same field always
	 * return the same instance, and the label from the first call is kept.
	 */
	private TextWatcher createWatcher(final EditText editText, final String label) {
		TextWatcher wather = watcherMap.get(editText);
		if (wather == null) {
			wather = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					// Validates after each edit. For example, 520 is above 500 and shows the range
					// error under the field, while 120 dismisses it.
					float number = StringParser.parseFloat(editText.getText().toString());
					if (number > 500) {
						HisCaseHistoryActivity.this.showError(editText, String.format("%s输入有误，请输入0～500的数字", label));
					} else {
						HisCaseHistoryActivity.this.showError(editText, null);
					}
				}
			};
			watcherMap.put(editText, wather);
		}
		return wather;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showError(final View editText, String message) {
		PopupWindow popupWindow = popupMap.get(editText);
		if (popupWindow == null) {
			TextView textView = new TextView(MyApplication.getAppContext());
			textView.setBackground(getResources().getDrawable(R.drawable.corner_red));
			textView.setPadding(15, 5, 15, 5);
			// This call runs after setPadding, so its 15 on all sides is the padding that takes
			// effect.
			textView.setPaddingRelative(15, 15, 15, 15);
			textView.setTextColor(getResources().getColor(R.color.global_text_red));

			popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupMap.put(editText, popupWindow);
		}
		TextView tv = (TextView) popupWindow.getContentView();
		// The text is set even on dismissal, so the popup already holds the latest text before its
		// next show.
		tv.setText(String.format(" %s ", message));
		if (TextUtils.isEmpty(message)) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAsDropDown(editText);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		systolicEdit.addTextChangedListener(createWatcher(systolicEdit, "收缩压"));
		diastolicEdit.addTextChangedListener(createWatcher(diastolicEdit, "舒张压"));
		heartRateEdit.addTextChangedListener(createWatcher(heartRateEdit, "心跳"));
		respirationEdit.addTextChangedListener(createWatcher(respirationEdit, "呼吸"));
	}

	@Override
	public void onDetachedFromWindow() {
		// Removes the watchers cached by createWatcher, so these are the same objects that were
		// added.
		super.onDetachedFromWindow();
		systolicEdit.removeTextChangedListener(createWatcher(systolicEdit, "收缩压"));
		diastolicEdit.removeTextChangedListener(createWatcher(diastolicEdit, "舒张压"));
		heartRateEdit.removeTextChangedListener(createWatcher(heartRateEdit, "心跳"));
		respirationEdit.removeTextChangedListener(createWatcher(respirationEdit, "呼吸"));
	}

	/**
	 * Checks run in order and stop at the first failure with a toast. The diagnosis check passes
	 * if either the text is filled or an illness is selected, and the signature must be done last.
	 */
	private boolean validateInput() {
		if (TextUtils.isEmpty(chiefComplaintEdit.getText())) {
			Toast.makeText(getApplicationContext(), "请填写主诉", Toast.LENGTH_SHORT).show();
			return false;
		} else if(TextUtils.isEmpty(preliminaryDiagnosisEdit.getText()) && illnessInfo == null){
			Toast.makeText(getApplicationContext(), "请填写诊断臆测", Toast.LENGTH_SHORT).show();
			return false;
		} else if(TextUtils.isEmpty(treatmentOpinionEdit.getText())) {
			Toast.makeText(getApplicationContext(), "请填写治疗意见", Toast.LENGTH_SHORT).show();
			return false;
		} else if (elecSignFlag.equals("0")) {
			Toast.makeText(getApplicationContext(), "请完成电子签名", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * New photos exist when the photo count exceeds the uploaded URL count. For example, three
	 * photos plus the placeholder give size 4; 4 minus 1 is 3, above 2 uploaded, so compression
	 * runs. Otherwise the record saves with no new URLs.
	 */
	private void save() {
		if (validateInput()) {
			if ((photoItems.size() - 1) > uploadedImageUrls.size()) {
				new CompressPhotosTask().execute(photoItems);
			} else {
				saveEmr("");
			}
		}
	}

	@Override
	protected void onPhotosCompressed(List<String> photoPaths) {
		if (validateInput()) {
			Map<String, Object> files = new HashMap<>();
			if (photoPaths != null && !photoPaths.isEmpty()) {
				for (int i = 0; i < photoPaths.size(); i++) {
					File file = new File(photoPaths.get(i));
					if (file.exists()) {
						files.put("imgfile" + i, file);
					}
				}
			}
			sendRequest("/api/common/uploadImages", files,
					new PathCallback() {
						@Override
						public void onResponse(String result) {
							dismissDialogs();
							HttpRequestResponse rs = new BaseRequest().parseResponse(result);
							if (rs.result) {
								UploadImage upload = new BaseRequest().fromJsonElement(rs.data, UploadImage.class);
								if (upload != null) {
									saveEmr(upload.getImageUrls());
								}
							}
						}
					}, true);
		}

	}

	/**
	 * Sends the whole form. The case id is null or empty for a new record. A null illnessInfo is
	 * serialized by Gson as the text null.
	 */
	private void saveEmr(String caseHistoryUrls) {
		Map<String, String> params = new HashMap<>();
		params.put("id", caseId);
		params.put("visitId", visitId);
		params.put("visitDate", visitDate);
		params.put("bloodPressureHigh", String.valueOf(systolicEdit.getText()));
		params.put("bloodPressureLow", String.valueOf(diastolicEdit.getText()));
		params.put("respiratoryRate", String.valueOf(respirationEdit.getText()));
		params.put("sphygmus", String.valueOf(heartRateEdit.getText()));
		params.put("zhusu", chiefComplaintEdit.getText());
		params.put("jiazushi", familyHistoryEdit.getText());
		params.put("guominshi", allergyHistoryEdit.getText());
		params.put("xianbinshi", presentIllnessEdit.getText());
		params.put("jiwangshi", pastIllnessEdit.getText());
		params.put("fuzhudiaocha", auxiliaryExamEdit.getText());
		params.put("chubuzhenduan", preliminaryDiagnosisEdit.getText());
		params.put("illnessInfo", new Gson().toJson(illnessInfo));
		params.put("zhiliaoyijian", treatmentOpinionEdit.getText());
		params.put("isCreateElecSign", elecSignFlag);

		// Merges old and new URLs. Uploaded [a, b] with new "c" gives "a,b,c". An empty new string
		// gives "a,b". With no uploaded URLs, the new string is sent as is.
		if (!uploadedImageUrls.isEmpty()) {
			params.put("imageUrls", TextUtils.join(",", uploadedImageUrls)
					+ (TextUtils.isEmpty(caseHistoryUrls) ? "" : "," + caseHistoryUrls));
		} else {
			params.put("imageUrls", caseHistoryUrls);
		}

		// Success shows a toast and closes the screen. Failure leaves the form open for another
		// try.
		requestApi("/api/puyang_hospital/saveEMR", params, new PathCallback() {
			@Override
			public void onResponse(String result) {
				dismissDialogs();
				HttpRequestResponse rs = new BaseRequest().parseResponse(result);
				if(rs.result) {
					Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}, true);
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	/**
	 * Always asks before leaving. Confirming dismisses the dialog and finishes the activity, while
	 * cancelling only dismisses it.
	 */
	private void confirmExit() {
		final DialogManager dialogManager = new DialogManager();
		dialogManager.showConfirmDialog(this, null, "病历未保存，您是否确定离开？", "确定", "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogManager.dismissAll();
						finish();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogManager.dismissAll();
					}
				});
	}
}
