/*
 * Edits a set of hospitals that arrives in the hospitalList extra, then returns the saved set to
 * the caller. Hospitals are added through AreaListActivity, whose result is appended unless a
 * hospital with the same id is already present. They are removed through the adapter's delete
 * callback, and both paths call updateEmptyView to switch between the list and the empty hint.
 * Save posts the comma-joined ids to /api/clinic_setting/setFreeHospital. Only on a successful
 * reply does it return the list as hospitalList with RESULT_OK and finish.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.HospitalListAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.Hospital;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.helper.DialogManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsultationHospatilActivity extends BaseActivity {

	/**
	 * Working selection shared with hospitalAdapter; it is edited in place, so
	 * notifyDataSetChanged is enough to redraw it.
	 */
	private final List<Hospital> selectedHospitals = new ArrayList<Hospital>();

	private HospitalListAdapter hospitalAdapter;
	private ListView hospitalListView;
	private TextView emptyView;
	private final DialogManager hospitalStore = new DialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_consultation_hospital);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		enableBackButton();
		showTitle("已选医院");

		Button addBtn = (Button) findViewById(R.id.btn_title_bar_right);
		addBtn.setText("保存");
		addBtn.setOnClickListener(this);
		addBtn.setVisibility(View.VISIBLE);
		// Without this extra the screen starts with an empty selection and shows the empty hint.
		Serializable hospitalList = this.getIntent().getSerializableExtra("hospitalList");
		if (hospitalList != null) {
			@SuppressWarnings("unchecked")
			List<Hospital> list = (List<Hospital>) hospitalList;
			selectedHospitals.addAll(list);
		}
		findViewById(R.id.btn_consultation_hospital_add).setOnClickListener(this);

		hospitalListView = (ListView) findViewById(R.id.lv_consultation_hospital_list);
		emptyView = (TextView) findViewById(R.id.tv_nodata);
		hospitalAdapter = new HospitalListAdapter(this, selectedHospitals);
		hospitalAdapter.setDeletable(true);
		hospitalAdapter.setOnDeleteListener(new HospitalListAdapter.OnHospitalDeleteListener() {

			@Override
			public void onDelete(Hospital hospital) {
				// Removing the last hospital switches to the empty hint through updateEmptyView.
				selectedHospitals.remove(hospital);
				hospitalAdapter.notifyDataSetChanged();
				updateEmptyView();
			}
		});
		hospitalListView.setAdapter(hospitalAdapter);
		// Sets the starting visibility, since the incoming list may be empty or missing.
		updateEmptyView();
	}

	private void updateEmptyView() {
		if (selectedHospitals.isEmpty()) {
			hospitalListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			hospitalListView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		hospitalStore.dismissAll();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_title_bar_right:
			saveHospitals();
			break;
		case R.id.btn_consultation_hospital_add:
			Intent intent = new Intent(MyApplication.getAppContext(), AreaListActivity.class);
			intent.putExtra("from", 3003);
			intent.putExtra("title", "选择医院");
			// Sends the current ids, comma-joined as in saveHospitals; request code 100 is the one
			// onActivityResult checks.
			intent.putExtra("hospitalIds", joinHospitalIds(selectedHospitals));
			startActivityForResult(intent, 100);
			break;
		}
	}

	/**
	 * 保存编辑
	 */
	private void saveHospitals() {

		// Snapshot taken at save time; the callback returns this copy, so the list handed back
		// matches the ids that were sent.
		final List<Hospital> selected = new ArrayList<Hospital>();
		selected.addAll(selectedHospitals);
		Map<String, String> params = new HashMap<String, String>();
		params.put("hospitalIds", joinHospitalIds(selected));
		requestApi("/api/clinic_setting/setFreeHospital", params, new PathCallback() {

			@Override
			public void onResponse(String response) {
				// dismissDialog runs on every reply; on failure the screen stays open with the
				// selection unchanged.
				dismissDialog();
				HttpRequestResponse httpRes = new BaseRequest().parseResponse(response);
				if (httpRes.result) {
					Intent intent = new Intent();
					// ArrayList is Serializable, so the cast holds for this copy.
					intent.putExtra("hospitalList", (Serializable) selected);
					ConsultationHospatilActivity.this.setResult(RESULT_OK, intent);
					ConsultationHospatilActivity.this.finish();
				}
			}
		});
	}

	/**
	 * 
	 * 将选择的医院id，用逗号,连接起来
	 */
	private String joinHospitalIds(List<Hospital> list) {
		// Null gives an empty string, and an empty list does too through TextUtils.join; ids 12
		// and 40 give "12,40".
		if (list == null) {
			return "";
		}
		String hospitalIds[] = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			hospitalIds[i] = list.get(i).getHospitalId();
		}
		return TextUtils.join(",", hospitalIds);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
			Serializable serializable = data.getSerializableExtra("data");
			// instanceof already rejects null; any other type in the data extra is ignored.
			if (serializable != null && serializable instanceof Hospital) {
				Hospital hospital = (Hospital) serializable;

				// A hospital whose id is already selected is dropped without notice.
				if (containsHospital(hospital)) {
					return;
				}

				selectedHospitals.add(hospital);
				hospitalAdapter.notifyDataSetChanged();
				updateEmptyView();
			}
		}
	}

	/**
	 * 是否包含医院
	 */
	private boolean containsHospital(Hospital hospital) {

		// Matching is by hospital id through TextUtils.equals, not by object identity; a null
		// hospital is never reported as contained.
		if (hospital != null) {
			for (Hospital h : selectedHospitals) {
				if (TextUtils.equals(hospital.getHospitalId(), h.getHospitalId())) {
					return true;
				}
			}
		}

		return false;
	}
}
