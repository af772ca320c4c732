/*
 * Inflates the patient info layout into itself and holds a public TextView for each field, which
 * callers fill in directly. The constructor looks them all up once, right after inflating, so the
 * fields are ready as soon as the view is built.
 */
package com.rendaro.netdoctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.netdoctor.R;

/**
 * The patient's info block of a consultation: one labelled text for each field, which the page
 * fills in.
 */
public class ConsultDetailPatientInfoView extends LinearLayout {

	/**
	 * Set by initViews. Null until then, and null for any id the inflated layout lacks.
	 */
	public TextView patientNameView;
	public TextView sexView;
	public TextView ageView;
	public TextView heightView;
	public TextView weightView;
	public TextView bloodTypeView;
	public TextView bloodPressureHighView;
	public TextView bloodPressureLowView;
	public TextView areaView;
	public TextView historyDiseaseView;
	public TextView familyHistoryView;
	public TextView respiratoryRateView;
	public TextView sphygmusView;
	public TextView allergiesView;

	public ConsultDetailPatientInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot true, the layout's views become children of this LinearLayout, so
		// findViewById on this view reaches them.
		LayoutInflater.from(context).inflate(R.layout.view_consult_detail_patient_info, this, true);
		// Must follow the inflate: before it, none of the ids exist under this view and every
		// lookup returns null.
		initViews();
	}

	/**
	 * Public and can run again: a second call re-reads the same ids from the existing children and
	 * does not inflate anything.
	 */
	public void initViews() {
		patientNameView = (TextView) findViewById(R.id.tv_patient_info_name);
		sexView = (TextView) findViewById(R.id.tv_patient_info_sex);
		ageView = (TextView) findViewById(R.id.tv_patient_info_age);
		heightView = (TextView) findViewById(R.id.tv_patient_info_height);
		weightView = (TextView) findViewById(R.id.tv_patient_info_weight);
		bloodTypeView = (TextView) findViewById(R.id.tv_patient_info_blood_type);
		bloodPressureHighView = (TextView) findViewById(R.id.tv_patient_info_blood_pressure_high);
		bloodPressureLowView = (TextView) findViewById(R.id.tv_patient_info_blood_pressure_low);
		areaView = (TextView) findViewById(R.id.tv_patient_info_area);
		historyDiseaseView = (TextView) findViewById(R.id.tv_patient_info_history_disease);
		familyHistoryView = (TextView) findViewById(R.id.tv_patient_info_family_history);
		respiratoryRateView = (TextView) findViewById(R.id.tv_patient_info_respiratory_rate);
		sphygmusView = (TextView) findViewById(R.id.tv_patient_info_sphygmus);
		allergiesView = (TextView) findViewById(R.id.tv_patient_info_allergies);
	}
}
