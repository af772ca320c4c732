/*
 * Builds a list screen that uses a non-selectable footer view, a VideoConsultAdapter and a row
 * click handler. Tapping row i opens WebViewActivity with the id and detail URL of entry i in
 * emrList, so emrList must hold the rows in the order the list shows them. This class sends no
 * request, and nothing shown here fills emrList or videoList.
 */
package com.rendaro.netdoctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.WebViewActivity;
import com.rendaro.netdoctor.adapter.VideoConsultAdapter;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.VideoConsultDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 病例Fragment
 */
public class CaseListFragment extends BaseFragment implements PathCallback {

    private ListView listView;
    private LinearLayout footerLayout;
    private View footerView;
    private int page = 1;
    private TextView noDataText;
    private VideoConsultAdapter adapter;
    private boolean isLoading = false;
    private Boolean isChecked = false;

    /**
     * Read by list position in the click handler; its index i must match row i of the adapter.
     */
    private List<VideoConsultDetail.EmrListEntity> emrList = new ArrayList<>();
    private List<VideoConsultDetail.VideoListEntity> videoList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_videocousult, container, false);
        noDataText = (TextView) view.findViewById(R.id.tv_listview_no_data);
        listView = (ListView) view.findViewById(R.id.lv_fragment_case_list);
        // Inflated with no parent, so the footer's root layout parameters from XML are not
        // applied.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_video_consult, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.ll_footer_videoconsult);
        // Passing false makes the footer non-selectable, so taps on it never reach the item click
        // listener. The footer is added here, before setupListView calls setAdapter, because older
        // Android versions require footers to be added before the adapter is set.
        listView.addFooterView(footerView, null, false);
        setupListView();
        return view;
    }

    private void setupListView() {
        // The adapter gets the application context, not the activity.
        adapter = new VideoConsultAdapter(MyApplication.getAppContext());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // No header view is added, so position i maps directly to emrList index i.
                VideoConsultDetail.EmrListEntity emrListEntity = emrList.get(i);
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("from", 1001);
                intent.putExtra("id", emrListEntity.getId());
                intent.putExtra("url", emrListEntity.getDetailUrl());
                startActivity(intent);
            }
        });
        // Long presses on rows open a context menu through the fragment's context menu callbacks.
        registerForContextMenu(listView);
        listView.setAdapter(adapter);
    }
}
