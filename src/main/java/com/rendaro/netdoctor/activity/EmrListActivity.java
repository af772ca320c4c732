/*
 * Shows one patient's electronic medical records as a paged list under a header that holds the
 * patient's details, loaded from /api/drug/getEMRList with the bizId and bizType passed in the
 * intent. Pulling down restarts from page 1 and pulling up appends the next page of 20. Each reply
 * can carry list rows, patient details or both, and onResponse handles them separately. The shared
 * page counter is advanced before each request and rolled back when a reply brings nothing.
 * Tapping a row opens its detail URL in WebViewActivity.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.EmrListAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.EmrInfo;
import com.rendaro.netdoctor.data.EmrInfo.ListEntity;
import com.rendaro.netdoctor.data.EmrInfo.PatientInfoEntity;
import com.rendaro.netdoctor.view.ConsultDetailPatientInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmrListActivity extends BaseActivity {
	private PullToRefreshListView refreshListView;
	/**
	 * Backing list handed to the adapter, so it is cleared and appended in place rather than
	 * replaced.
	 */
	private List<ListEntity> entries = new ArrayList<ListEntity>();
	private EmrListAdapter listAdapter;
	private ConsultDetailPatientInfoView patientInfoView;
	private View headerView;
	private TextView emptyView;
	/**
	 * Last page number requested.
	 */
	private int page = 0;
	private ListEntity selectedEntry;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_emr_list);
		// headerView must exist before initViews runs, because initViews looks up the patient view
		// and the empty text inside it.
		headerView = getLayoutInflater().inflate(R.layout.emrlist_headview, null);// 患者信息的model
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title_bar_title);
		patientInfoView = (ConsultDetailPatientInfoView) headerView
				.findViewById(R.id.cdpv_patient_info);

		findViewById(R.id.iv_title_bar_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// The empty-state text lives in the header, so it shows above the list instead of
		// replacing it.
		emptyView = (TextView) headerView.findViewById(R.id.tv_listview_no_data);

		listAdapter = new EmrListAdapter(MyApplication.getAppContext(), entries);
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_emr_list);
		refreshListView.setMode(Mode.BOTH);
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadEntries(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadEntries(false);

			}
		});
		ListView listView = refreshListView.getRefreshableView();
		registerForContextMenu(listView);

		// Added before setAdapter; with isSelectable false the header cannot be tapped as a row.
		refreshListView.getRefreshableView().addHeaderView(headerView, null, false);
		listView.setAdapter(listAdapter);
		loadEntries(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the header rows ahead of the data: the pull-to-refresh row and
				// the patient header added above, so the first record arrives as position 2 and
				// maps to index 0.
				selectedEntry = entries.get(position - 2);
				// Rows without an id are ignored.
				if (!TextUtils.isEmpty(selectedEntry.getId())) {
					Intent intent = new Intent(MyApplication.getAppContext(),
							WebViewActivity.class);
					// The 1001 tag lets WebViewActivity tell this caller apart.
					intent.putExtra("from", 1001);
					intent.putExtra("id",selectedEntry.getId());
					intent.putExtra("url",selectedEntry.getDetailUrl());
					startActivity(intent);
				}
			}
		});
		// Returning true consumes long presses, so the registered context menu is not opened from
		// them.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				return true;
			}
		});

	}

	private void loadEntries(boolean isRefresh) {
		// A refresh empties the list and notifies at once so stale rows vanish before the reply
		// arrives; the adapter null check covers any call made before initViews creates it.
		if (isRefresh) {
			page = 0;
			entries.clear();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		// Pre-increment: page 0 becomes "1". onResponse undoes this when the page comes back empty.
		params.put("page", String.valueOf(++page));
		params.put("pageSize", String.valueOf(20));
		params.put("bizId", getIntent().getStringExtra("bizId"));
		params.put("bizType", getIntent().getStringExtra("bizType"));
		requestApi("/api/drug/getEMRList", params, this);

	}

	@Override
	public void onResponse(String content) {
		super.onResponse(content);
		// Stops the spinner first, whatever the reply holds.
		refreshListView.onRefreshComplete();
		if (requestSucceeded && responseData != null
				&& responseData.isJsonObject()) {
			JsonObject response = responseData.getAsJsonObject();
			if (response != null) {
				if (response.has("list")) {
					BaseRequest request = new BaseRequest();
					List<ListEntity> list = request.fromJson(response.get("list").toString(),
							new TypeToken<List<ListEntity>>() {
							}.getType());
					if (list != null && !list.isEmpty()) {
						entries.addAll(list);
						if (entries.isEmpty()) {
							ListEntity entry = new ListEntity();
							entries.add(entry);
						}
						listAdapter.notifyDataSetChanged();
					} else {
						// Rolls back the pre-increment: if page 3 comes back empty, page returns
						// to 2 and the next pull-up asks for 3 again.
						page--;
					}
					if (entries.isEmpty()) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				}

				// Patient details are read only when both objects are present; one without the
				// other leaves the header as it was.
				if (response.has("patientInfo")
						&& response.has("medicalInformation")) {
					BaseRequest request = new BaseRequest();
					PatientInfoEntity patientInfo = request.fromJson(
							response.get("patientInfo").toString(),
							PatientInfoEntity.class);
					EmrInfo.MedicalInformation medicalInformation = request.fromJson(
							response.get("medicalInformation").toString(),
							EmrInfo.MedicalInformation.class);
					if (patientInfo != null && medicalInformation != null) {
						fillPatientInfo(patientInfo, medicalInformation);
						if (!TextUtils.isEmpty(patientInfo.getPatientName())) {
							// Puts the patient's name into the title as "<name>的信息".
							titleView.setText(String.format("%s的信息", patientInfo.getPatientName()));
						}
					} else {
						Toast.makeText(MyApplication.getAppContext(),
								"服务器响应异常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else {
			// A failed or non-object reply also rolls back the page, so the same page is asked for
			// again.
			page--;
		}
	}

	private void fillPatientInfo(PatientInfoEntity patientInfo, EmrInfo.MedicalInformation medicalInformation) {
		if (patientInfo != null) {
			String sex = patientInfo.getSex();
			if (TextUtils.isEmpty(sex)) {
				sex = "";
			} else {
				// Sex "1" shows as 男 and any other non-empty code as 女; an empty code stays empty
				// and is shown as 未填写 below.
				sex = "1".equals(sex) ? "男" : "女";
			}
			setTextOrDefault(patientInfoView.patientNameView, patientInfo.getPatientName());
			setTextOrDefault(patientInfoView.sexView, sex);
			setTextOrDefault(patientInfoView.ageView, patientInfo.getAge()+"");
			setTextOrDefault(patientInfoView.heightView, patientInfo.getHeight());
			setTextOrDefault(patientInfoView.weightView, patientInfo.getWeight());
			setTextOrDefault(patientInfoView.bloodTypeView, patientInfo.getBloodType());
			setTextOrDefault(patientInfoView.bloodPressureHighView, medicalInformation.getBloodPressure().getHigh());
			setTextOrDefault(patientInfoView.bloodPressureLowView, medicalInformation.getBloodPressure().getLow());
			setTextOrDefault(patientInfoView.areaView, patientInfo.getAreaName());
			setTextOrDefault(patientInfoView.historyDiseaseView, patientInfo.getHistoryDisease());
			setTextOrDefault(patientInfoView.familyHistoryView, patientInfo.getFamilyHistory());
			setTextOrDefault(patientInfoView.respiratoryRateView, medicalInformation.getRespiratoryRate());
			setTextOrDefault(patientInfoView.sphygmusView,medicalInformation.getSphygmus());
			setTextOrDefault(patientInfoView.allergiesView, patientInfo.getAllergies());
		}
	}

	/**
	 * Shows 未填写 for null or empty text so that no field is left blank.
	 */
	private void setTextOrDefault(TextView target, String text) {
		if (TextUtils.isEmpty(text)) {
			target.setText("未填写");
		} else {
			target.setText(text);
		}
	}

}
