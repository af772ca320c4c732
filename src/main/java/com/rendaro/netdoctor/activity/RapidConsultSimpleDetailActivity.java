/*
 * Displays the patient details of one rapid consultation, fetched from the server by the bizId
 * that launch passes in. onCreate sets the layout and calls super.onCreate, then initData reads
 * bizId and loadDetail posts it to the detail API. The callback parses the reply into the shared
 * detail field, and bindDetail fills the name, illness and cure rows and the photo grid. Tapping a
 * photo or the details block opens the gallery on detail's file paths. The EMR row opens
 * EmrListActivity with detail's bizType and bizId, and the dialogs held by statisticsHelper are
 * dismissed on pause.
 */
package com.rendaro.netdoctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.common.activity.GalleryActivity;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.LocalPhotoAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.RapidConsultDetail;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.view.ExpandedGridView_H;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
  * 快速咨询患者资料详情
  */
public class RapidConsultSimpleDetailActivity extends UploadWithPhotoBaseActivity implements View.OnClickListener {
    private TextView patientNameView;
    private TextView spanTimeView;
    private TextView isCuredView;
    private LinearLayout spanTimeLayout;
    private LinearLayout isCuredLayout;
    private LinearLayout detailsLayout;

    private ExpandedGridView_H photoGrid;
    private View emsListView;

    /**
     * Null until the detail request succeeds; the EMR click checks it, and the photo handlers read
     * its file paths.
     */
    private RapidConsultDetail detail;
    private String bizId;

    /**
     * Created in initData and used only to dismiss its dialogs on pause.
     */
    private DialogManager statisticsHelper;

    /**
     * initData reads bizId back under the same key, so the two keys must match.
     */
    public static void launch(Context context, String bizId) {
        Intent intent = new Intent(context, RapidConsultSimpleDetailActivity.class);
        intent.putExtra("bizId", bizId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initData runs after it, because loadDetail
        // and bindDetail use views that initViews looks up in this layout.
        setContentView(R.layout.activity_rapid_consult_detail_simple);
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void initViews() {
        enableBackButton();
        showTitle("患者资料");

        patientNameView = (TextView) findViewById(R.id.tv_interrogation_detail_details_name);
        spanTimeView = (TextView) findViewById(R.id.tv_interrogation_detail_details_spantime);
        isCuredView = (TextView) findViewById(R.id.tv_interrogation_detail_details_iscure);

        spanTimeLayout = (LinearLayout) findViewById(R.id.ll_netcousult_details_spantime);
        isCuredLayout = (LinearLayout) findViewById(R.id.ll_netcousult_details_iscure);
        detailsLayout = (LinearLayout) findViewById(R.id.ll_interrogation_detail_details);
        photoGrid = (ExpandedGridView_H) findViewById(R.id.egv_netcousult_details_photos);
        emsListView = findViewById(R.id.ll_interrogation_detail_emslist);

        emsListView.setOnClickListener(this);
        detailsLayout.setOnClickListener(this);

        // Only photo taps act; add and delete do nothing, since this screen only views the
        // consultation's photos.
        photoGrid.setOnGridItemClick(new LocalPhotoAdapter.PhotoGridListener() {
            @Override
            public void onAddClick() {
            }

            @Override
            public void onDeleteClick(int position) {
            }

            @Override
            public void onPhotoClick(int position) {
                showPhoto(position);
            }
        });
    }

    /**
     * index is a position in detail's file paths, and the gallery opens at that photo.
     */
    private void showPhoto(int index) {
        GalleryActivity.start(this, detail.getFilePath(), index);
    }

    private void initData() {
        statisticsHelper = new DialogManager();
        bizId = getIntent().getStringExtra("bizId");
        loadData();
    }

    private void loadData() {
        loadDetail();
    }

    private void loadDetail() {
        // A finishing screen sends no request, so no callback arrives for it.
        if (isFinishing()) {
            return;
        }
        Map<String, String> p = new HashMap<String, String>();
        p.put("bizId", bizId);
        requestApi("/api/rapid_consult/getRapidConsultDetail", p, new PathCallback() {
            @Override
            public void onResponse(String s) {
                // The loading dialog is dismissed before parsing, so it also closes when the reply
                // is a failure.
                dismissDialog();
                HttpRequestResponse response = new BaseRequest().parseResponse(s);
                // Only a successful reply carrying data is deserialized; otherwise detail keeps
                // its old value and nothing new is shown.
                if (response.result && response.data != null) {
                    detail = new BaseRequest().fromJsonElement(response.data, RapidConsultDetail.class);
                    if (detail != null) {
                        onDetailLoaded();
                    }
                }
            }
        });
    }

    private void onDetailLoaded() {
        bindDetail();
    }

    private void bindDetail() {
        detailsLayout.setVisibility(View.VISIBLE);
        // Sex "1" is shown as 男, any other non-empty value as 女, and an empty value as a blank.
        // For example, sex "1" and age 30 give "<name>  男  30岁".
        String sex = detail.getPatientInfo().getSex();
        if (TextUtils.isEmpty(sex)) {
            sex = "";
        } else {
            sex = "1".equals(sex) ? "男" : "女";
        }
        String name = detail.getPatientInfo().getPatientName() + "  " + sex + "  " + detail.getPatientInfo().getAge() + "岁";
        patientNameView.setText(name);
        spanTimeView.setText(detail.getPatientInfo().getIllnessConditionContent());
        isCuredView.setText(detail.getPatientInfo().getIsCuredContent());
        // Each optional row is hidden when its text is empty, so a patient with no illness text
        // shows no blank row.
        if (TextUtils.isEmpty(detail.getPatientInfo().getIllnessConditionContent())) {
            spanTimeLayout.setVisibility(View.GONE);
        } else {
            spanTimeLayout.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(detail.getPatientInfo().getIsCuredContent())) {
            isCuredLayout.setVisibility(View.GONE);
        } else {
            isCuredLayout.setVisibility(View.VISIBLE);
        }
        // 显示图片
        List<String> ps = detail.getFilePath();
        photoGrid.setImages(ps, this);
        // The grid is given the list first, then hidden when it holds no paths.
        if (ps.isEmpty()) {
            photoGrid.setVisibility(View.GONE);
        } else {
            photoGrid.setVisibility(View.VISIBLE);
        }
        // The EMR entry is made visible only once a detail has been bound.
        emsListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The details block opens the gallery at the first photo.
            case R.id.ll_interrogation_detail_details:
                showPhoto(0);
                break;
            case R.id.ll_interrogation_detail_emslist:
                // Without a loaded detail there is no bizType or bizId to pass, so the tap does
                // nothing.
                if (detail != null) {
                    Intent intent = new Intent(MyApplication.getAppContext(), EmrListActivity.class);
                    intent.putExtra("bizType", detail.getBizType());
                    intent.putExtra("bizId", detail.getBizId());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        statisticsHelper.dismissAll();
    }

    /**
     * Both photo hooks are empty because this screen never adds, removes or compresses photos.
     */
    @Override
    protected void onPhotosCompressed(List<String> compressedPaths) {

    }

    @Override
    protected void onPhotosChanged() {

    }
}
