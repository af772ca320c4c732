/*
 * Fetches the section list once when the screen opens, fills the shared sections list that the
 * adapter draws, and closes the screen on the first tap with the tapped entry as its result. The
 * adapter reads this same ArrayList, so every change to sections is followed by
 * notifyDataSetChanged.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.SectionAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.FindSection;

import java.util.ArrayList;
import java.util.List;

/**
 * 科室选择(找医生): the sections the server lists, one tap returns the chosen one as "data"
 * (FindSection) and as "sectionId" / "sectionName".
 */
public class FindSectionActivity extends BaseActivity {
    /**
     * The adapter reads this list directly, so it is refilled in place rather than replaced; a new
     * list object would leave the adapter showing the old one.
     */
    private final List<FindSection> sections = new ArrayList<>();
    private SectionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_find_section);
        super.onCreate(savedInstanceState);
        // The answer arrives in onResponse below, which refreshes the adapter, so initViews must
        // have built it by then.
        requestApi("/api/doctor_retinue/getSection", null, this);
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        showTitle("科室选择");
        ListView listView = (ListView) findViewById(R.id.lv_find_section);
        adapter = new SectionAdapter(this, sections);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight to sections because this plain ListView has no header
                // row.
                FindSection section = sections.get(position);
                Intent intent = new Intent();
                // The caller gets the section both whole under "data" and as its two separate
                // fields, so it can read either form.
                intent.putExtra("data", section);
                intent.putExtra("sectionId", section.getSectionId());
                intent.putExtra("sectionName", section.getSectionName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onResponse(String result) {
        // requestSucceeded and responseData are read only after super.onResponse has handled the
        // answer.
        super.onResponse(result);
        if (requestSucceeded && responseData != null) {
            List<FindSection> list = new BaseRequest().fromJsonElement(responseData,
                    new TypeToken<List<FindSection>>() {
                    }.getType());
            // A failed or unparsable answer leaves the earlier list on screen; a good one replaces
            // it whole, so a repeated response shows no duplicates.
            if (list != null) {
                sections.clear();
                sections.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
