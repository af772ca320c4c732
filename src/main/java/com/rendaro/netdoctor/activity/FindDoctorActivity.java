/*
 * Lets the user browse expert doctors from /api/expert_team/searchDoctorList, 10 per page,
 * narrowed by area, section and extra filters picked in child activities. Each picker is started
 * for a result; onActivityResult stores the choice and reloads from page 1 with the new
 * parameters. Tapping a doctor either sends a team invitation, when opened with from set to
 * TeamdetailheadActivity, or hands the doctor straight back to the caller as the result. Results
 * from the search screen are passed through to the caller in the same way.
 */
package com.rendaro.netdoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.DoctorListAdapter3;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.Area;
import com.rendaro.netdoctor.data.FindDoctor;
import com.rendaro.netdoctor.data.FindSection;
import com.rendaro.netdoctor.data.Hospital;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FindDoctorActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView backButton;

	private PullToRefreshListView listView;

	private DoctorListAdapter3 adapter;

	private List<FindDoctor> doctors;

	private int page;

	private String sectionId;
	private String areaId;
	private String hospitalId;
	private TextView emptyView;
	private TextView areaView;
	private TextView sectionView;
	private TextView filterView;

	/**
	 * Title-bar labels, replaced by the chosen area or section name and written to the views after
	 * each pick.
	 */
	private String areaLabel = "地区";
	private String sectionLabel = "科室";

	private String filterLabel = "筛选";

	/**
	 * Team the doctors are being chosen for; sent with every search and with invitations.
	 */
	private String teamId;
	private String from;

	/**
	 * Filter choices from FindDoctorFilterActivity, keyed by filter group; sent as request
	 * parameters and passed back to the filter screen so that it can show them as selected.
	 */
	private Bundle filterBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_finddoctor);
		super.onCreate(savedInstanceState);
		readExtrasAndLoad();
	}

	/**
	 * Uses listView and emptyView, which initViews assigns, so it has to run after initViews.
	 */
	private void readExtrasAndLoad() {
		if (getIntent().hasExtra("from")) {
			from = getIntent().getStringExtra("from");
		}

		teamId = getIntent().getStringExtra("teamId");
		// The list stays hidden behind the empty text until onResponse sees at least one doctor.
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		loadDoctors(true);

	}

	@Override
	protected void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_title_bar_left);
		backButton.setOnClickListener(this);

		TextView titleView = (TextView) findViewById(R.id.tv_title_bar_title);
		titleView.setText("找专家医生");
		ImageView rightMenu = (ImageView) findViewById(R.id.iv_title_bar_right);
		rightMenu.setImageResource(R.drawable.ico_sousuo);
		rightMenu.setVisibility(View.VISIBLE);
		rightMenu.setOnClickListener(this);

		findViewById(R.id.layout_finddoctor_hospital).setOnClickListener(this);// 地区点击事件
		findViewById(R.id.layout_finddoctor_section).setOnClickListener(this);// 科室点击事件
		findViewById(R.id.layout_finddoctor_filter).setOnClickListener(this);// 筛选的点击事件

		areaView = (TextView) findViewById(R.id.tv_finddoctor_area);
		sectionView = (TextView) findViewById(R.id.tv_finddoctor_section);
		filterView = (TextView) findViewById(R.id.tv_finddoctor_filter);

		emptyView = (TextView) findViewById(R.id.tv_listview_no_data);
		listView = (PullToRefreshListView) findViewById(R.id.lv_finddoctor_list);
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadDoctors(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				loadDoctors(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the pull-to-refresh header row, so the first doctor arrives as
				// position 1 and becomes index 0.
				if (position != 0) {
					position = position - 1;
					if (!TextUtils.isEmpty(from)
							&& from.equals("TeamdetailheadActivity")) {
						// Invite path: the screen stays open until the server confirms the
						// invitation.
						requestTeamInvite("teamRequire", position);
					} else {
						ToastUtil.show2("添加成功");
						Intent intent2 = new Intent();
						// Picker path: the tapped doctor goes back to the caller at once without a
						// server call.
						intent2.putExtra("doctorInfo", (Serializable)doctors.get(position));
						setResult(Activity.RESULT_OK, intent2);
						finish();
					}
				}
			}
		});

		// The list is created before the adapter and then only changed in place, so the adapter
		// always sees its contents.
		doctors = new ArrayList<FindDoctor>();
		adapter = new DoctorListAdapter3(this, doctors);
		adapter.setSourceActivity(getIntent().getStringExtra("from"));

		ListView lListView = listView.getRefreshableView();
		registerForContextMenu(lListView);
		lListView.setAdapter(adapter);
	}

	/**
	 * position is final so the callback can read the same doctor once the reply arrives.
	 */
	private void requestTeamInvite(String action, final int position) {
		Map<String, String> params = new HashMap<String, String>();
		String doctorId = doctors.get(position).getDoctorId();
		params.put("action", action);
		params.put("memberId", doctorId);
		params.put("teamId", teamId);

		requestApi("/api/expert_team/requestOrAdd", params, new PathCallback() {
			@Override
			public void onResponse(String content) {
				// This call uses its own callback, so it dismisses the dialog itself rather than
				// going through this.onResponse.
				dismissDialog();
				BaseRequest baseRequest = new BaseRequest();
				HttpRequestResponse response = baseRequest
						.parseResponse(content);
				// Only a successful result shows the confirmation and closes the screen with the
				// doctor; on failure the screen stays open with no message.
				if (response.result) {
					ToastUtil.show2("您已成功邀请加" + doctors.get(position).getDoctorName()
							+ "入医生集团！");
					returnDoctor(doctors.get(position));

				}

			}

		});
	}

	/**
	 * Sets the doctor as the result under "doctorInfo" and closes this screen.
	 */
	private void returnDoctor(FindDoctor doctor) {
		Intent intent2 = new Intent();
		intent2.putExtra("doctorInfo", doctor);
		setResult(Activity.RESULT_OK, intent2);
		finish();
	}

	/**
	 * page holds the last page that actually returned doctors, and each request asks for page + 1
	 * with 10 rows. Unlike the EMR list, page only advances in onResponse, so an empty page is
	 * simply asked for again.
	 */
	private void loadDoctors(boolean isRefresh) {
		if (isRefresh) {
			page = 0;
			doctors.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(areaId)) {// 地区ID
			params.put("area", areaId);
		}

		if (!TextUtils.isEmpty(sectionId)) {// 科室id
			params.put("sectionId", sectionId);
		}
		if (filterBundle != null) {
			Set<String> keys = filterBundle.keySet();

			// Each filter group key becomes its own request parameter with the chosen sub-item key
			// as its value, so the server sees it next to area and sectionId.
			for (String key : keys) {
				String value = filterBundle.getString(key);
				params.put(key + "", value + "");
			}
		}
		params.put("teamId", teamId);
		params.put("page", String.valueOf(page + 1));
		params.put("pageSize", "10");
		requestApi("/api/expert_team/searchDoctorList", params, this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_title_bar_left:
			finish();
			break;
		case R.id.layout_finddoctor_hospital:
			Intent intent5 = new Intent(this, AreaListActivity.class);
			// The 3001 tag tells the area picker who is calling; its reply can be an Area or a
			// Hospital.
			intent5.putExtra("from", 3001);
			startActivityForResult(intent5, 1001);
			break;
		case R.id.layout_finddoctor_section:// 点击科室
			Intent intent = new Intent(this, FindSectionActivity.class);
			startActivityForResult(intent, 1002);
			
			break;
		case R.id.iv_title_bar_right:// 点击搜索
			Intent intent2 = new Intent(this, SearchDoctorActivity.class);
			intent2.putExtra("teamId", teamId);
			intent2.putExtra("from", from);
			// Search results come back under request code 3001 and are passed through to this
			// screen's own caller.
			startActivityForResult(intent2, 3001);
			break;
		case R.id.layout_finddoctor_filter:// 点击筛选
			Intent intent3 = new Intent(this, FindDoctorFilterActivity.class);
			// Earlier choices are sent along so the filter screen opens with them already
			// selected.
			if (filterBundle != null) {
				intent3.putExtras(filterBundle);
			}
			intent3.putExtra("from", 3001);
			startActivityForResult(intent3, 1003);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1001:// 地区选择
				// An Area sets both the label and the area parameter; a Hospital only stores
				// hospitalId.
				Serializable area = data.getSerializableExtra("data");
				if (area instanceof Area) {// 地区选择的
					Area areas = (Area) area;
					areaLabel = areas.getName();
					areaId = areas.getId();
				} else if (area instanceof Hospital) {// 医院选择的
					Hospital hospital = (Hospital) data.getSerializableExtra("data");
					hospitalId= hospital.hospitalId;
				}
				break;
			case 1002:// 科室选择
				Serializable obj = data.getSerializableExtra("data");
				if (obj instanceof FindSection) {
					FindSection fGroupItem = (FindSection) obj;
					sectionLabel = fGroupItem.getSectionName();
					// Choosing "全部科室" puts the generic "科室" back as the label, while its section
					// id is still kept.
					if ("全部科室".equals(sectionLabel)){
						sectionLabel="科室";
					}
					sectionId = fGroupItem.getSectionId();
				}
				break;
			case 1003:// 筛选
				// Replaces the whole bundle, so any filter group not returned this time is
				// dropped.
				filterBundle = data.getExtras();
				break;
			case 3001:// 直接返回医生信息
				Serializable serializable = data
						.getSerializableExtra("doctorInfo");
				if (serializable instanceof FindDoctor) {
					FindDoctor doctor = (FindDoctor) serializable;
					returnDoctor(doctor);
				}
				break;
			default:
				break;
			}
			// Only the 3001 case finishes the activity; returning here skips a reload and label
			// update for a screen that is closing.
			if (isFinishing()) {
				return;
			}
			// 再次加载数据
			loadDoctors(true);
			areaView.setText(areaLabel);
			sectionView.setText(sectionLabel);
			filterView.setText(filterLabel);
		}

	}

	@Override
	public void onResponse(String content) {
		super.onResponse(content);
		listView.onRefreshComplete();
		if (requestSucceeded && responseData != null) {
			JsonObject response = responseData.getAsJsonObject();
			if (response != null && response.has("list")) {
				Gson gson = new Gson();
				List<FindDoctor> list = gson.fromJson(response.get("list"),
						new TypeToken<List<FindDoctor>>() {
						}.getType());
				if (list != null && !list.isEmpty()) {
					// Advancing only here means that a failed or empty reply leaves page as it
					// was.
					page++;
					doctors.addAll(list);
					adapter.notifyDataSetChanged();
				}
				// Shows either the list or the empty text, never both, based on the total loaded
				// so far.
				if (doctors.isEmpty()) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
			}
		}

	}

}
