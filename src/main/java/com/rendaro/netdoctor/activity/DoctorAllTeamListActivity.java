/*
 * Shows the doctor groups that a given doctor belongs to, in a pull-to-refresh list that pages 20
 * at a time through the searchExpertTeamList endpoint, using the doctorId passed in the intent.
 * loadTeams builds each request, and the activity receives the reply in onResponse. onResponse
 * appends the parsed teams to the list shared with DoctorTeamAdapter and switches between the list
 * and an empty-state layout. Row buttons call back into onApply and onConsult, while applyTeam is
 * static so that another screen using the same adapter can send the join request and relabel the
 * tapped row. The empty-state text comes from app notes fetched once in onCreate.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.DoctorTeamAdapter;
import com.rendaro.netdoctor.helper.AppNoteLoader;
import com.rendaro.netdoctor.data.AppNoteService;
import com.rendaro.netdoctor.data.DoctorAllTeam;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorAllTeamListActivity extends BaseActivity implements
		DoctorTeamAdapter.TeamActionListener {

	/**
	 * Backing list handed to DoctorTeamAdapter; it is cleared and refilled in place, never
	 * replaced, so the adapter always sees the same list object.
	 */
	private List<DoctorAllTeam> teams;
	private DoctorTeamAdapter adapter;
	/**
	 * Number of the last page requested; 0 means none requested yet.
	 */
	private int page;
	private PullToRefreshListView teamListView;
	private TextView noDataText;
	/**
	 * Empty-state message from the app notes; it stays null until loadNoTeamNote's callback
	 * delivers it.
	 */
	private String noTeamNote;
	private LinearLayout noDataLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_doctor_all_team);
		super.onCreate(savedInstanceState);
		loadNoTeamNote();
	}
	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(getIntent().getStringExtra("doctorName") + "所在医生集团");
		setBackButtonVisible(true);
		noDataText = (TextView) findViewById(R.id.tv_listview_no_data);
		teams = new ArrayList<>();

		teamListView = (PullToRefreshListView) findViewById(R.id.lv_consultation_all_team_list);
		noDataLayout = (LinearLayout) findViewById(R.id.ll_listview_no_data);
		teamListView.setMode(PullToRefreshBase.Mode.BOTH);
		teamListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTeams(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTeams(false);
			}
		});
		teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtract one because the pull-to-refresh list places its header row at position
				// 0, ahead of the first team.
				DoctorAllTeam doctorAllTeam = teams.get(position - 1);
				Intent intent2 = new Intent(
						MyApplication.getAppContext(),
						CheckTeamDetailActivity.class);
				intent2.putExtra("teamId" , doctorAllTeam.getTeamId());
				startActivity(intent2);
			}
		});
		adapter = new DoctorTeamAdapter(this, teams, this);
		((ListView)this.teamListView.getRefreshableView()).setAdapter(adapter);
		loadTeams(true);
	}

	/**
	 * When refresh is true, paging restarts from page 1 and the list is emptied before the
	 * request; when false, the next page is asked for.
	 */
	private void loadTeams(boolean refresh) {
		if (refresh) {
			page = 0;
			teams.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, String> data = new HashMap<String, String>();
		// The page counter advances with every request
		data.put("page", Integer.toString(++page));
		data.put("doctorId" , getIntent().getStringExtra("doctorId"));
		data.put("pageSize" , String.valueOf(20));
		requestApi("/api/expert_team/searchExpertTeamList", data, this);
	}

	@Override
	public void onResponse(String response) {
		super.onResponse(response);
		// Stops the pull indicator whether the request succeeded or not.
		teamListView.onRefreshComplete();
		if (requestSucceeded) {
			if (responseData == null) {
				return;
			}
			JsonObject obj = responseData.getAsJsonObject();
			if (obj == null || !obj.has("list")) {
				return;
			}
			// The "list" element is converted to DoctorAllTeam objects through BaseRequest, using
			// a TypeToken so the generic element type survives.
			List<DoctorAllTeam> list = (List<DoctorAllTeam>) new BaseRequest().fromJsonElement(obj.get("list"), new TypeToken<List<DoctorAllTeam>>(){}.getType());
			if (list!=null && !list.isEmpty()) {
				teams.addAll(list);
				adapter.notifyDataSetChanged();
			}
			// Decided on the whole accumulated list, so an empty later page leaves the earlier
			// rows visible.
			if (teams.isEmpty()) {
				teamListView.setVisibility(View.GONE);
				noDataText.setText(noTeamNote);
				noDataLayout.setVisibility(View.VISIBLE);
			} else {
				noDataLayout.setVisibility(View.GONE);
				teamListView.setVisibility(View.VISIBLE);
			}
		} else {
			// Undo the increment made in loadTeams so the same page is asked for again: after a
			// request for page 2 fails, page returns to 1 and the next pull-up requests 2 again. A
			// successful reply with no rows keeps the increment.
			page--;
		}
	}

	/**
	 * Applies to join the team from a row of a DoctorTeamAdapter list (this one and
	 * TeamConsultationActivity's).
	 */
	static void applyTeam(final BaseActivity screen, String teamId, final TextView applyText) {
		// On a successful reply the tapped row's label switches to the applied text with a gray
		// look; a failed reply leaves the row untouched.
		Map<String , String> params= new HashMap();
		params.put("teamId" ,teamId);
		screen.requestApi("/api/expert_team/applyTeam" , params , new PathCallback() {
			@Override
			public void onResponse(String response) {
				// dismissDialog runs for every reply, before the result is checked.
				screen.dismissDialog();
				HttpRequestResponse presponse = new BaseRequest().parseResponse(response);
				if (presponse.result){
					if (screen.progressDialog != null){
						screen.progressDialog.dismiss();
					}
					ToastUtil.show2("申请成功");
					applyText.setText("已申请");
					applyText.setBackgroundResource(R.drawable.ico_kuang2);
					applyText.setTextColor(Color.GRAY);
				}
			}
		});
	}

	@Override
	public void onApply(int position, final TextView applyText) {
		// Adapter callbacks index teams directly, unlike the list click above, which has to skip
		// the header row.
		applyTeam(this, teams.get(position).getTeamId(), applyText);
	}

	@Override
	public void onConsult(int position) {
		String teamId = teams.get(position).getTeamId();
		Intent intent = new Intent(this, GroupchatDetailActivity.class);
		intent.putExtra("teamId", teamId);
		startActivity(intent);
	}

	private void loadNoTeamNote() {
		AppNoteLoader.fetchAppNotes(new AppNoteLoader.AppNoteCallback() {
			@Override
			public void onResult(AppNoteService appNoteService) {
				if (appNoteService != null) {
					noTeamNote = appNoteService.getNoTeamNote();
				}
			}
		});

	}
}
