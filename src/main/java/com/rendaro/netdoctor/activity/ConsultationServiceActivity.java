/*
 * Builds the consultation hub: a list of doctors offering the picture-consult service, under a
 * header view that holds the entry rows, up to two recently consulted doctors and the count
 * markers. onCreate inflates the header, then loadIndex requests /api/picture_consult/index. This
 * class's onResponse fills the doctor list, the description URL and the recent-doctor slots. Each
 * onResume runs refreshWorkloads, which reads records from GroupchatRepository, sends their team
 * ids and flags to /api/icon/getWorkloads and sets the badge and the meto icon from the counts.
 * loadEntryNote fills the note text through AppNoteLoader, and onClick routes taps to other
 * screens.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.badge.view.CountBadgeView;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.PictureConsultAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.callback.ActivityResultListener;
import com.rendaro.netdoctor.data.AppNoteService;
import com.rendaro.netdoctor.data.ConsultationService;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.TeamInfo;
import com.rendaro.netdoctor.data.User;
import com.rendaro.netdoctor.data.Workloads;
import com.rendaro.netdoctor.database.TableGroupchatInfo;
import com.rendaro.netdoctor.helper.AppNoteLoader;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.helper.GroupchatRepository;
import com.rendaro.netdoctor.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConsultationServiceActivity extends BaseActivity {

	private LinearLayout layoutService;
	private LinearLayout layoutToMe;
	private LinearLayout layoutMeTo;
	private LinearLayout layoutHistory;
	private LinearLayout layoutAll;
	private LinearLayout layoutHistoryAll;
	private LinearLayout layoutHistorySum1;
	private LinearLayout layoutHistorySum2;
	private LinearLayout layoutHistory0;
	private LinearLayout layoutHistory1;
	private ImageView imageDoctor0;
	private ImageView imageDoctor1;
	private ImageView imageDoctor2;
	private ImageView imageMeTo;
	private TextView nameDoctor0;
	private TextView nameDoctor1;
	private TextView nameDoctor2;
	private TextView levelDoctor0;
	private TextView levelDoctor1;
	private TextView levelDoctor2;
	private TextView hospitalDoctor0;
	private TextView hospitalDoctor1;
	private TextView hospitalDoctor2;
	private TextView sectionDoctor0;
	private TextView sectionDoctor1;
	private TextView sectionDoctor2;
	private TextView tomeNumber;
	private View firstTimeView;
	private CountBadgeView badgeView;
	private ListView doctorListView;
	private View headView;
	private PictureConsultAdapter serviceAdapter;
	private TextView serviceNote;
	/**
	 * URL of the description page, set by onResponse and passed to WebViewActivity by the title
	 * bar button.
	 */
	private String descUrl;
	/**
	 * Backing list of PictureConsultAdapter; list position p maps to index p-1 because of the
	 * header row.
	 */
	private List<ConsultationService.PictureConsultOnDoctorListBean> serviceDoctors;
	private String doctorId1;
	private String doctorId0;
	private String doctorId2;
	/**
	 * Read from the data extra and passed on unchanged to TeamConsultationActivity.
	 */
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_consultation_service);
		// headView has to exist before initViews, which looks up every header widget through it.
		headView = getLayoutInflater().inflate(R.layout.consult_service_headview, null);
		super.onCreate(savedInstanceState);
		user = (User) getIntent().getSerializableExtra("data");
		// loadIndex uses serviceDoctors and serviceAdapter, which initViews creates.
		loadIndex(true);
		loadEntryNote();
	}

	@Override
	protected void initViews() {
		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			showTitle("会诊服务");
		} else {
			showTitle(title);
		}
		enableBackButton();
		Button addBtn = (Button) findViewById(R.id.btn_title_bar_right);
		addBtn.setText("会诊说明");
		addBtn.setVisibility(View.VISIBLE);
		// firstTimeView is an overlay that onResume shows only while the first_time preference is
		// unset, and a tap hides it.
		firstTimeView = findViewById(R.id.iv_first_time);
		firstTimeView.setOnClickListener(this);
		addBtn.setOnClickListener(this);

		layoutToMe = (LinearLayout) headView.findViewById(R.id.ll_consultation_tome);
		layoutToMe.setOnClickListener(this);
		layoutMeTo = (LinearLayout) headView.findViewById(R.id.ll_consultation_meto);
		layoutMeTo.setOnClickListener(this);
		layoutHistory = (LinearLayout) headView.findViewById(R.id.ll_consultation_history);
		layoutHistory.setOnClickListener(this);
		layoutAll = (LinearLayout) headView.findViewById(R.id.ll_consultation_all);
		layoutAll.setOnClickListener(this);

		layoutHistoryAll = (LinearLayout) headView.findViewById(R.id.ll_consultation_history_all);
		layoutHistory1 = (LinearLayout) headView.findViewById(R.id.ll_consultation_history1);
		imageDoctor1 = (ImageView) headView.findViewById(R.id.iv_consultation_image);
		imageDoctor2 = (ImageView) headView.findViewById(R.id.iv_consultation_image1);
		nameDoctor1 = (TextView) headView.findViewById(R.id.tv_consultation_name);
		nameDoctor2 = (TextView) headView.findViewById(R.id.tv_consultation_name1);
		levelDoctor1 = (TextView) headView.findViewById(R.id.tv_consultation_level);
		levelDoctor2 = (TextView) headView.findViewById(R.id.tv_consultation_level1);
		hospitalDoctor1 = (TextView) headView.findViewById(R.id.tv_consultation_hospital);
		hospitalDoctor2 = (TextView) headView.findViewById(R.id.tv_consultation_hospital1);
		sectionDoctor1 = (TextView) headView.findViewById(R.id.tv_consultation_section);
		sectionDoctor2 = (TextView) headView.findViewById(R.id.tv_consultation_section1);
		// layoutService and serviceNote belong to the activity layout, not the header, so they are
		// found with the activity's findViewById.
		layoutService = (LinearLayout) findViewById(R.id.btn_consultation_service);
		layoutService.setOnClickListener(this);
		serviceNote = (TextView) findViewById(R.id.tv_consultation_service);

		layoutHistorySum1 = (LinearLayout) headView.findViewById(R.id.ll_consultation_history_sum1);
		layoutHistorySum2 = (LinearLayout) headView.findViewById(R.id.ll_consultation_history_sum2);
		imageDoctor0 = (ImageView) headView.findViewById(R.id.iv_consultation_image0);
		nameDoctor0 = (TextView) headView.findViewById(R.id.tv_consultation_name0);
		levelDoctor0 = (TextView) headView.findViewById(R.id.tv_consultation_level0);
		sectionDoctor0 = (TextView) headView.findViewById(R.id.tv_consultation_section0);
		hospitalDoctor0 = (TextView) headView.findViewById(R.id.tv_consultation_hospital0);
		layoutHistory0 = (LinearLayout) headView.findViewById(R.id.ll_consultation_history0);
		// 向我咨询的会诊
		tomeNumber = (TextView) headView.findViewById(R.id.tv_consultation_tome_number);
		// The badge sits on tomeNumber and is shown or hidden by loadWorkloads.
		badgeView = new CountBadgeView(this, tomeNumber);

		imageMeTo = (ImageView) headView.findViewById(R.id.iv_consultation_meto);
		layoutHistory0.setOnClickListener(this);
		layoutHistory1.setOnClickListener(this);
		layoutHistorySum1.setOnClickListener(this);

		doctorListView = (ListView) findViewById(R.id.lv_consultation_service);
		serviceDoctors = new ArrayList<ConsultationService.PictureConsultOnDoctorListBean>();
		serviceAdapter = new PictureConsultAdapter(MyApplication.getAppContext(), serviceDoctors);
		// Added as a non-selectable header before setAdapter; this is why list positions are one
		// ahead of serviceDoctors indexes.
		doctorListView.addHeaderView(headView, null, false);
		doctorListView.setAdapter(serviceAdapter);
		doctorListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 医生信息
				ConsultationService.PictureConsultOnDoctorListBean doctorListBean = serviceDoctors.get(position - 1);
				// 只有有医生id的时候才可以跳转
				if (!TextUtils.isEmpty(doctorListBean.getDoctorId())) {
					Intent intent = new Intent(MyApplication.getAppContext(), DoctorInfoActivity.class);
					intent.putExtra("doctorId", doctorListBean.getDoctorId());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_title_bar_right:
			// 进入会诊说明页面
			intent = new Intent(MyApplication.getAppContext(), WebViewActivity.class);
			intent.putExtra("url", descUrl);
			intent.putExtra("title", "会诊说明");
			startActivity(intent);
			break;
		case R.id.btn_consultation_service:
			// 进入申请会诊服务的页面
			intent = new Intent(MyApplication.getAppContext(), TeamConsultationActivity.class);
			intent.putExtra("data", user);
			startActivity(intent);
			break;
		case R.id.ll_consultation_tome:
			// 进入向我咨询的会诊
			intent = new Intent(MyApplication.getAppContext(), ConsultListToMeActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_consultation_meto:
			// 进入我发起的会诊
			intent = new Intent(MyApplication.getAppContext(), ConsultListMeToActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_consultation_history:
			// 进入历史会诊
			intent = new Intent(MyApplication.getAppContext(), ConsultHistoryListActivity.class);
			startActivity(intent);
			break;
		// These three ids are filled in onResponse. doctorId1 belongs to the single recent doctor,
		// and doctorId0 and doctorId2 to the first and second of two. Before the index loads they
		// are null.
		case R.id.ll_consultation_history_sum1:
			intent = new Intent(MyApplication.getAppContext(), DoctorInfoActivity.class);
			intent.putExtra("doctorId", doctorId1);
			startActivity(intent);
			break;
		case R.id.ll_consultation_history0:
			intent = new Intent(MyApplication.getAppContext(), DoctorInfoActivity.class);
			intent.putExtra("doctorId", doctorId0);
			startActivity(intent);
			break;
		case R.id.ll_consultation_history1:
			intent = new Intent(MyApplication.getAppContext(), DoctorInfoActivity.class);
			intent.putExtra("doctorId", doctorId2);
			startActivity(intent);
			break;
		case R.id.ll_consultation_all:
			// 进入查找会诊医生
			intent = new Intent(MyApplication.getAppContext(), FindConsultDoctorActivity.class);
			startActivity(intent);
			break;
		// Tapping the overlay hides it for this visit.
		case R.id.iv_first_time:
			firstTimeView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * flag clears the doctor list so a reload does not append duplicates. Passing this routes the
	 * response to onResponse below.
	 */
	private void loadIndex(Boolean flag) {
		if (flag) {
			serviceDoctors.clear();
			serviceAdapter.notifyDataSetChanged();
		}
		String path = "/api/picture_consult/index";
		requestApi(path, null, this);
	}

	@Override
	public void onResponse(String response) {
		BaseRequest baseRequest = new BaseRequest();
		ConsultationService consultationService;
		HttpRequestResponse httpRes = baseRequest.parseResponse(response);
		// dismissDialog runs before the checks, so every reply closes it; a failed or empty reply
		// then leaves the list and header unchanged.
		dismissDialog();
		if (httpRes == null || !httpRes.result || httpRes.data == null) {
			return;
		}
		JsonObject jsonObj = httpRes.data.getAsJsonObject();
		// Gson maps the data object onto ConsultationService, which supplies descUrl and both
		// doctor lists.
		consultationService = new Gson().fromJson(jsonObj, ConsultationService.class);
		descUrl = consultationService.getPictureConsultDescUrl();

		// 开通会诊服务的医生
		List<ConsultationService.PictureConsultOnDoctorListBean> serviceDoctorList = consultationService
				.getPictureConsultOnDoctorList();
		// Appends to serviceDoctors; loadIndex(true) clears it first, so a repeat load replaces
		// the rows instead of doubling them.
		serviceDoctors.addAll(serviceDoctorList);
		serviceAdapter.notifyDataSetChanged();
		// 最近咨询过的医生
		List<ConsultationService.HistoryPictureConsultDoctorBean> historyDoctorList = consultationService
				.getHistoryPictureConsultDoctor();
		// Exactly one recent doctor fills the single-doctor block (widgets suffixed 0) and stores
		// its id in doctorId1. Exactly two fill the pair block (suffixes 1 and 2) and store
		// doctorId0 and doctorId2. Any other count, including null, leaves the history views as
		// they were.
		if (historyDoctorList != null && historyDoctorList.size() == 1) {
			layoutHistoryAll.setVisibility(View.VISIBLE);
			layoutHistorySum1.setVisibility(View.VISIBLE);
			layoutHistorySum2.setVisibility(View.GONE);
			String doctorImage = historyDoctorList.get(0).getImage();
			BaseRequest request = new BaseRequest();
			request.loadImage(this, doctorImage, imageDoctor0, R.drawable.ico_ykz, R.drawable.ico_ykz);
			nameDoctor0.setText(historyDoctorList.get(0).getDoctorName());
			levelDoctor0.setText(historyDoctorList.get(0).getLevelCn());
			hospitalDoctor0.setText(historyDoctorList.get(0).getHospitalName());
			sectionDoctor0.setText(historyDoctorList.get(0).getSectionName());
			doctorId1 = historyDoctorList.get(0).getDoctorId();
			// With a single recent doctor the more link is hidden and the history row stops
			// reacting to taps.
			findViewById(R.id.tv_consultation_history_more).setVisibility(View.GONE);
			layoutHistory.setClickable(false);
		} else if (historyDoctorList != null && historyDoctorList.size() == 2) {
			layoutHistoryAll.setVisibility(View.VISIBLE);
			layoutHistorySum2.setVisibility(View.VISIBLE);
			layoutHistorySum1.setVisibility(View.GONE);
			String doctorImage = historyDoctorList.get(0).getImage();
			BaseRequest request = new BaseRequest();
			request.loadImage(this, doctorImage, imageDoctor1, R.drawable.ico_ykz, R.drawable.ico_ykz);
			nameDoctor1.setText(historyDoctorList.get(0).getDoctorName());
			levelDoctor1.setText(historyDoctorList.get(0).getLevelCn());
			hospitalDoctor1.setText(historyDoctorList.get(0).getHospitalName());
			sectionDoctor1.setText(historyDoctorList.get(0).getSectionName());
			doctorId0 = historyDoctorList.get(0).getDoctorId();
			doctorImage = historyDoctorList.get(1).getImage();
			new BaseRequest().loadImage(this, doctorImage, imageDoctor2, R.drawable.ico_ykz, R.drawable.ico_ykz);
			nameDoctor2.setText(historyDoctorList.get(1).getDoctorName());
			levelDoctor2.setText(historyDoctorList.get(1).getLevelCn());
			hospitalDoctor2.setText(historyDoctorList.get(1).getHospitalName());
			sectionDoctor2.setText(historyDoctorList.get(1).getSectionName());
			doctorId2 = historyDoctorList.get(1).getDoctorId();
		}
	}

	/**
	 * Fills serviceNote asynchronously; only the consult entry note is used from the returned
	 * notes.
	 */
	private void loadEntryNote() {
		AppNoteLoader.fetchAppNotes(new AppNoteLoader.AppNoteCallback() {
			@Override
			public void onResult(AppNoteService appNote) {
				if (appNote != null) {
					// A null result leaves the text as the layout set it.
					serviceNote.setText(appNote.getConsultEntryNote());
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取会诊相关的数量提示
		refreshWorkloads();
		// 第一次进来设置为true 根据这个参数来判断图片是否显示
		boolean isFirstTime = AppPrefs.getPrefs().getBoolean("first_time", true);
		// The flag is stored as false the first time the overlay shows, so later visits skip it
		// until the preference is cleared.
		if (isFirstTime) {
			firstTimeView.setVisibility(View.VISIBLE);
			AppPrefs.putBoolean("first_time", false);
		} else {
			firstTimeView.setVisibility(View.GONE);
		}
	}

	private void refreshWorkloads() {
		// Runs on each resume, so returning from a list screen re-reads the records and updates
		// the counts.
		new GroupchatRepository().findMyTeamInfo(new ActivityResultListener() {
			@Override
			public void onResult(boolean ok, Intent data) {
				@SuppressWarnings("unchecked")
				List<TableGroupchatInfo> tableGroupchatInfos = (List<TableGroupchatInfo>) data
						.getSerializableExtra("teamInfoList");
				List<TeamInfo> teamInfos = new ArrayList<TeamInfo>();
				// Each record becomes a TeamInfo holding its team id, with the record's flag as
				// the last update time; two records give a JSON array of two such objects.
				for (TableGroupchatInfo tableGroupchatInfo : tableGroupchatInfos) {
					TeamInfo teamInfo = new TeamInfo();
					teamInfo.setTeamId(tableGroupchatInfo.getTeamId());
					teamInfo.setLastUpdateTime(tableGroupchatInfo.getFlag());
					teamInfos.add(teamInfo);
				}
				String teamLastUpdateTimes = "";
				// If serialization throws JsonIOException, an empty string is sent in place of the
				// JSON.
				try {
					teamLastUpdateTimes = new Gson().toJson(teamInfos);
				} catch (JsonIOException e) {
				}
				loadWorkloads(teamLastUpdateTimes);
			}
		});
	}

	private void loadWorkloads(String teamLastUpdateTimes) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The only parameter is the JSON built in refreshWorkloads.
		params.put("teamLastUpdateTimes", teamLastUpdateTimes);
		requestApi("/api/icon/getWorkloads", params, new PathCallback() {
			@Override
			public void onResponse(String response) {
				dismissDialog();
				BaseRequest baseRequest = new BaseRequest();
				HttpRequestResponse httpRes = baseRequest.parseResponse(response);
				// A failed or empty reply leaves the badge and icon as they were.
				if (!httpRes.result || httpRes.data == null) {
					return;
				}
				Workloads workloads = (Workloads) new BaseRequest().fromJsonElement(httpRes.data, Workloads.class);
				int askedCounslts = CommonUtil.parseIntSafe(workloads.getAskedCounslts());
				// Hidden first so each reply starts from a hidden badge. If the count parses to 3,
				// the text becomes 3 and the badge shows; zero or less clears the text and keeps
				// it hidden.
				badgeView.hide();
				if (askedCounslts > 0) {
					badgeView.setText(String.valueOf(askedCounslts));
					badgeView.show();
				} else {
					badgeView.setText("");
					badgeView.hide();
				}

				// A positive count shows imageMeTo in the header; zero or less hides it.
				int askCounslts = CommonUtil.parseIntSafe(workloads.getAskCounslts());
				if (askCounslts > 0) {
					imageMeTo.setVisibility(View.VISIBLE);
				} else {
					imageMeTo.setVisibility(View.GONE);
				}
			}
		}, false);
	}
}
