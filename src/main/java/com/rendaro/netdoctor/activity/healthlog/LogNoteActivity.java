/*
 * Lists a patient's health notes for one date in a list that reloads when pulled from either end.
 * initViews finds the title button and empty-state view. setupNoteList then reads the patient id,
 * date and name from the intent, wires the list and adapter, and sends the first request. Every
 * reload sends the same request, and this activity's onResponse parses the reply into Note rows
 * for the adapter.
 */
package com.rendaro.netdoctor.activity.healthlog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.BaseActivity;
import com.rendaro.netdoctor.adapter.NoteAdapter;
import com.rendaro.netdoctor.data.Note;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于处理一般笔记的Activity。
 * 
 * 
 */
public class LogNoteActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView refreshList;
	private String patientId;
	/**
	 * Taken from the "time" intent extra and sent as the "date" parameter with every request.
	 */
	private String date;
	private String patientName;
	private TextView emptyView;
	private NoteAdapter adapter;
    private Button rightButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate, and setupNoteList runs last, because setupNoteList
		// reads rightButton, which only initViews assigns.
		setContentView(R.layout.activity_note);
		super.onCreate(savedInstanceState);
        setupNoteList();
	}

    private void setupNoteList() {
        setBackButtonVisible(true);// 设置返回按钮可见
        showTitle("健康笔记");// 设置标题栏中间文本
        patientId = this.getIntent().getStringExtra("patientId");
        date = this.getIntent().getStringExtra("time");
        patientName = this.getIntent().getStringExtra("patientName");
        rightButton.setText(patientName);

        // Looks up the same id that initViews already assigned, so both assignments refer to one
        // view.
        refreshList = (PullToRefreshListView) findViewById(R.id.lv_note_list);
        // Both pull directions are enabled, and both callbacks send the same request. Each
        // reload re-sends the same patientId and date.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNotes();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNotes();
            }
        });

        // The adapter is attached before the first request, so onResponse always has one to fill.
        adapter = new NoteAdapter(LogNoteActivity.this);
        // The adapter goes onto the inner ListView that the pull-to-refresh wrapper exposes.
        refreshList.getRefreshableView().setAdapter(adapter);

        loadNotes();
    }

    @Override
    protected void initViews() {
        refreshList = (PullToRefreshListView) findViewById(R.id.lv_note_list);
        emptyView = (TextView) findViewById(R.id.tv_listview_no_data);
        rightButton = (Button) findViewById(R.id.btn_title_bar_right);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);

    }

	private void loadNotes() {

		Map<String, String> postParam = new HashMap<String, String>();
		// Both parameters come straight from the intent extras read once in setupNoteList, so
		// every reload asks for the same patient and date.
		postParam.put("patientId", patientId);
		postParam.put("date", date);

		requestApi("/api/only_note/getNoteList", postParam, this);
	}


	@Override
	public void onResponse(String result) {
		super.onResponse(result);

		// Ends whichever pull started the request, or does nothing visible after the first load.
		// It runs even when the request failed.
		refreshList.onRefreshComplete();

		// Both checks read inherited fields only after super.onResponse has handled the string.
		// When either fails, the adapter keeps its current notes.
		if (requestSucceeded && responseData != null) {
			JsonArray jsonArray = responseData.getAsJsonArray();
			// Gson maps each array element to one Note by field name, and an empty array gives an
			// empty list.
			List<Note> notes = new Gson().fromJson(jsonArray, new TypeToken<List<Note>>() {
			}.getType());
			adapter.setData(notes);

		}
	}

	@Override
	public void onClick(View v) {
		// rightButton is the only view given this listener. The switch has no id cases, so clicks
		// reach default.
		switch (v.getId()) {
		default:
			break;
		}
	}

}
