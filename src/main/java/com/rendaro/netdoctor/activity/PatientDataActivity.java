/*
 * Loads one consultation by the regnoId intent extra and fills a patient header, an intro section
 * with the ask text and images, and a list of record entries. onCreate reads the extra and calls
 * loadVideoInfo. Its callback parses the reply into a VideoConsultDetail and keeps the nested
 * VideoDetail in detail for later gallery taps. It then passes that detail to showVideoDetail,
 * which calls showPatientInfo. Record entries are appended to emrList, which the adapter displays
 * and item clicks index into.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendaro.common.activity.GalleryActivity;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.LocalPhotoAdapter;
import com.rendaro.netdoctor.adapter.VideoConsultAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.VideoConsultDetail;
import com.rendaro.netdoctor.data.VideoDetail;
import com.rendaro.netdoctor.view.ExpandedGridView_H;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 患者资料
 */
public class PatientDataActivity extends BaseActivity {

    private String regnoId;
    private ListView listView;
    private VideoConsultAdapter adapter;
    private List<VideoConsultDetail.EmrListEntity> emrList;
    private VideoConsultDetail consultDetail;

    private TextView nameView;
    private TextView genderView;
    private TextView ageView;
    private TextView statusView;
    private TextView timeView;
    private LinearLayout introLayout;
    private EditText conditionEdit;
    private ExpandedGridView_H imagesGrid;
    private LinearLayout medicationLayout;
    private TextView medicationView;

    private VideoDetail detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_patient_data);
        super.onCreate(savedInstanceState);
        // The extra is read before the request because loadVideoInfo sends it as the only
        // parameter. A missing extra puts null into the parameter map.
        regnoId = getIntent().getStringExtra("regnoId");
        loadVideoInfo();
    }

    /**
     * Appends the 岁 suffix to the age. The medication block is shown only when the treatment
     * experience text is non-empty and is hidden otherwise.
     */
    private void showPatientInfo(VideoDetail detail) {
        nameView.setText(detail.getPatientName());
        genderView.setText(detail.getSexCn());
        ageView.setText(detail.getAge() + "岁");
        statusView.setText(detail.getRegisterCn());
        timeView.setText(detail.getSeeDoctorTime());
        if (!TextUtils.isEmpty(detail.getTreatmentExperience())) {
            medicationLayout.setVisibility(View.VISIBLE);
            medicationView.setText(detail.getTreatmentExperience());
        } else {
            medicationLayout.setVisibility(View.GONE);
        }
    }



    @Override
    protected void initViews() {
        showTitle("患者资料");

        setBackButtonVisible(true);
        listView = (ListView) findViewById(R.id.lv_list);

        nameView = (TextView) findViewById(R.id.tv_videocousult_name);
        genderView = (TextView) findViewById(R.id.tv_videocousult_gender);
        ageView = (TextView) findViewById(R.id.tv_videocousult_old);
        statusView = (TextView) findViewById(R.id.tv_videocousult_status);
        timeView = (TextView) findViewById(R.id.tv_videocousult_time);
        introLayout = (LinearLayout) findViewById(R.id.ll_videoconsult_introduce);
        conditionEdit = (EditText) findViewById(R.id.et_videoconsult_condition);
        imagesGrid = (ExpandedGridView_H) findViewById(R.id.egv_h_item_pendingretinue_list_imgs);
        medicationLayout = (LinearLayout) findViewById(R.id.ll_videoconsult_medication);
        medicationView = (TextView) findViewById(R.id.tv_videoconsult_medication);

        // Only photo taps do anything; the add and delete callbacks are empty, so the grid is
        // read-only on this screen.
        imagesGrid.setOnGridItemClick(new LocalPhotoAdapter.PhotoGridListener() {
            @Override
            public void onPhotoClick(int position) {
                openGallery(position);
            }

            @Override
            public void onAddClick() {

            }

            @Override
            public void onDeleteClick(int position) {

            }
        });

        // Created empty here and filled only when the consultation reply arrives, at which point
        // it reaches the adapter through setEntries.
        emrList = new ArrayList<VideoConsultDetail.EmrListEntity>();
        adapter = new VideoConsultAdapter(MyApplication.getAppContext());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain ListView has no header row, so position indexes emrList directly. The
                // id, the detail URL and a fixed "from" value of 1001 are handed to the web view.
                VideoConsultDetail.EmrListEntity entity = emrList.get(position);
                Intent intent = new Intent(PatientDataActivity.this, WebViewActivity.class);
                intent.putExtra("from", 1001);
                intent.putExtra("id", entity.getId());
                intent.putExtra("url", entity.getDetailUrl());
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Does nothing until a reply has set detail. The tapped grid position is passed to the gallery
     * together with the full image list.
     */
    private void openGallery(int index) {
        if (detail != null) {
            GalleryActivity.start(this, detail.getImgfile(), index);
        }
    }

    private void loadVideoInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("regnoId", regnoId);
        requestApi("/api/video_interrogation/getVideoInfo", params, new PathCallback() {
            @Override
            public void onResponse(String result) {
                // The reply is parsed by hand because this callback replaces the default response
                // handling. An unsuccessful reply, or data that is not a JSON object, ends without
                // changing the screen.
                dismissDialog();
                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse response = baseRequest.parseResponse(result);
                if (!response.result) {
                    return;
                }
                if (response.data == null || !response.data.isJsonObject()) {
                    return;
                }
                JsonObject jsonObj = response.data.getAsJsonObject();
                Gson gson = new Gson();
                // 处理数据
                consultDetail = gson.fromJson(jsonObj.toString(), VideoConsultDetail.class);
                if (consultDetail != null) {
                    detail = consultDetail.getDetail();
                    showVideoDetail(detail);
                }
                // Entries are appended rather than replaced, so each reply adds to whatever
                // emrList already holds.
                emrList.addAll(consultDetail.getEmrList());
                adapter.setEntries(emrList);
                adapter.notifyDataSetChanged();
            }
        }, false);
    }

    /**
     * Makes the intro section visible and hides the image grid when there are no images, so an
     * empty or null list never reaches setImages.
     */
    private void showVideoDetail(VideoDetail detail) {
        showPatientInfo(detail);
        introLayout.setVisibility(View.VISIBLE);
        conditionEdit.setText(detail.getAskContent());
        List<String> imgfile = detail.getImgfile();
        if (imgfile == null || imgfile.isEmpty()) {
            imagesGrid.setVisibility(View.GONE);
        } else {
            imagesGrid.setImages(imgfile, this);
            imagesGrid.setVisibility(View.VISIBLE);
        }
    }


}
