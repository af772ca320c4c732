/*
 * Collects a picture consultation request for a doctor and posts it to the server: the question,
 * patient name, sex, age, a disease description and photos. Submitting first checks that the
 * question is filled in, then compresses the selected photos in a background task. When
 * compression finishes, the question is checked again and a multipart request is sent with files
 * taken from compressedPaths. The server reply either closes the screen, opens payment with
 * request code 100, or opens the consultation detail. Coming back from payment with that code
 * opens the detail and closes this screen. The photo add and delete callbacks keep the selection
 * limit and the add area versus grid visibility in step.
 */
package com.rendaro.netdoctor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.common.view.VoiceEditText;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.LocalPhotoAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.Constants;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.helper.ImageCacheFile;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.view.ExpandedGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyConsultationActivity extends UploadWithPhotoBaseActivity
        implements LocalPhotoAdapter.PhotoGridListener
{

    private VoiceEditText askContentEdit;

    private EditText patientNameEdit;

    private TextView patientSexView;

    private EditText patientAgeEdit;

    private VoiceEditText diseaseDescEdit;

    private ViewGroup addImageLayout;

    private GridView imageGrid;

    /**
     * Index matters here: the list dialog returns the tapped index into this array, and submission
     * maps the second entry to sex code 2 and any other shown value to 1.
     */
    private final String[] sexOptions = new String[] { "男", "女" };

    private final DialogManager dialogHelper = new DialogManager();

    /**
     * Keyed by cache path; paths present here are left out of the upload, and deleting a photo
     * removes its cache path entry.
     */
    private final Map<String, String> uploadedFiles = new HashMap<String, String>();

    /**
     * Kept as a field because the payment result arrives later in onActivityResult, which needs
     * pictureConsultId to open the detail screen.
     */
    private AddConsult consultResult;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_apply_consultation);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews()
    {
        showTitle("图文会诊");

        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);

        Button btnRight = ((Button) findViewById(R.id.btn_title_bar_right));
        btnRight.setText("提交");
        btnRight.setOnClickListener(this);
        btnRight.setVisibility(View.VISIBLE);

        askContentEdit = (VoiceEditText) findViewById(R.id.vet_apply_consultation_askcontent);
        // Both voice-enabled fields get recognition started with this activity.
        askContentEdit.startRecognition(this);
        patientNameEdit = (EditText) findViewById(R.id.tv_apply_consultation_patient_name);
        patientSexView = (TextView) findViewById(R.id.tv_apply_consultation_patient_sex);
        patientSexView.setOnClickListener(this);
        patientAgeEdit = (EditText) findViewById(R.id.tv_apply_consultation_patient_age);
        diseaseDescEdit = (VoiceEditText) findViewById(R.id.vet_apply_consultation_patient_msg);
        diseaseDescEdit.startRecognition(this);

        addImageLayout = (ViewGroup) findViewById(R.id.layout_apply_consultation_addimage_big);
        addImageLayout.setOnClickListener(this);
        imageGrid = (ExpandedGridView) findViewById(R.id.layout_apply_consultation_grid);
        // The adapter shares the photoItems list with the base class, so changes to it show after
        // notifyDataSetChanged; the drawable is used for the add tile.
        adapter = new LocalPhotoAdapter(this, photoItems, R.drawable.globle_btn_add_botton, this);
        imageGrid.setAdapter(adapter);
        // Sets the starting visibility of the big add area and the grid before any photo is
        // picked.
        onPhotosChanged();
    }

    @Override
    public void onClick(View view)
    {
        // The base class handles the click first; the switch below only reacts to this screen's
        // own view ids.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_title_bar_left:
                onBackPressed();
                break;
            case R.id.btn_title_bar_right:
                // Only the question check runs here; the actual send waits for CompressPhotosTask,
                // which ends in onPhotosCompressed.
                if (validateQuestion()) {
                    // 图片压缩
                    new CompressPhotosTask().execute(photoItems);
                }
                break;
            case R.id.layout_apply_consultation_addimage_big:
                onAddClick();
                break;
            case R.id.tv_apply_consultation_patient_sex:
                dialogHelper.showListDialog(this, sexOptions, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        patientSexView.setText(sexOptions[which]);
                    }
                });
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed()
    {
        // Back does not close at once: only the 是 button finishes the screen, while 否 has no
        // listener and simply leaves the dialog.
        dialogHelper.showConfirmDialog(this, "是否取消？", null, "是", "否", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                },
                null);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Closes any open list or confirm dialog so it is not left showing while the activity is
        // paused.
        dialogHelper.dismissAll();
    }

    @Override
    protected void onPhotosCompressed(List<String> compressedPaths)
    {
        // submitConsultation reads the compressedPaths field itself rather than this argument.
        submitConsultation();
    }

    private void submitConsultation()
    {
        // The question is checked again because the field can change while compression runs in the
        // background.
        if (validateQuestion()) {
            List<String> filesToUpload = new ArrayList<String>();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("askContent", askContentEdit.getText());
            map.put("patientName", this.patientNameEdit.getEditableText().toString());
            String result = patientSexView.getText().toString();
            if (!TextUtils.isEmpty(result)) {
                // Example: 女 sends 2 and 男 sends 1; when nothing is picked, the sex key is not
                // sent at all.
                map.put("sex", sexOptions[1].equals(result) ? "2" : "1");
            }
            map.put("age", this.patientAgeEdit.getEditableText().toString());
            map.put("diseaseDesc", diseaseDescEdit.getText());
            map.put("askedDoctorId", getIntent().getStringExtra("doctorId"));

            // Only files that still exist on disk and are not already keys in uploadedFiles are
            // sent.
            for (String path : compressedPaths) {
                if (!uploadedFiles.containsKey(path)) {
                    File f = new File(path);
                    if (f.exists()) {
                        filesToUpload.add(path);
                    }
                }
            }
            int index = 0;
            for (String path : filesToUpload) {
                // Files get consecutive keys userfile0, userfile1 and so on. They are numbered
                // after filtering, so skipped paths leave no gaps.
                map.put("userfile" + (index++), new File(path));
            }

            this.sendRequest("/api/picture_consult/addConsult",
                    map,
                    new PathCallback()
                    {
                        @Override
                        public void onResponse(String jsonStr)
                        {
                            // The request's dialogs are dismissed first on every reply, whether or
                            // not it succeeded.
                            dismissDialogs();
                            BaseRequest request = new BaseRequest();
                            HttpRequestResponse response = request.fromJson(
                                    jsonStr, HttpRequestResponse.class);
                            // When result is false nothing further happens, and the screen stays
                            // open for another try.
                            if (response.result) {
                                consultResult = request.fromJsonElement(response.data,
                                        AddConsult.class);
                                if (consultResult == null) {
                                    finish();
                                }
                                else if (consultResult.needPay()) {
                                    // Request code 100 ties the payment screen's return to the
                                    // branch in onActivityResult.
                                    ToPayActivity.start(ApplyConsultationActivity.this,
                                            consultResult.bizType, consultResult.orderId,
                                            100);
                                }
                                else {
                                    ConsultationDetailActivity.start(ApplyConsultationActivity.this,
                                            consultResult.pictureConsultId);
                                    finish();
                                }
                            }
                        }
                    },
                    true);

        }
    }

    @Override
    protected void onPhotosChanged()
    {
        // The grid takes over once photoItems holds more than one entry; with one entry or none,
        // the big add area is shown instead.
        if (photoItems.size() > 1) {
            addImageLayout.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);
        }
        else {
            addImageLayout.setVisibility(View.VISIBLE);
            imageGrid.setVisibility(View.GONE);
        }
    }

    private boolean validateQuestion()
    {
        boolean result = true;
        if (TextUtils.isEmpty(askContentEdit.getText())) {
            Toast.makeText(getApplicationContext(), "请描述您要咨询的问题", Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    @Override
    public void onPhotoClick(int position)
    {
    }

    @Override
    public void onAddClick()
    {
        // MAX_SELECTION holds how many more photos may be chosen; once it drops below 1, only the
        // limit message is shown.
        if (Constants.MAX_SELECTION < 1) {
            Toast.makeText(this, "最多可以选择5张图片", Toast.LENGTH_SHORT).show();
        }
        else {
            showPhotoSourceDialog(false);
        }
    }

    @Override
    public void onDeleteClick(int position)
    {
        // The uploadedFiles entry is removed under the image's cache path, not its original file
        // path.
        String cache = ImageCacheFile.getImageCachePath(
                MyApplication.getAppContext(), photoItems.get(position).filePath);
        uploadedFiles.remove(cache);
        photoItems.remove(position);
        adapter.notifyDataSetChanged();
        // Example: with 4 entries left in photoItems, the limit becomes 5 - 3 = 2.
        Constants.MAX_SELECTION = 5 - (photoItems.size() - 1);
        onPhotosChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from payment with code 100 closes this screen whatever the result code; the
        // detail screen opens only if a consult result was kept.
        if (100 == requestCode) {
            if (consultResult != null) {
                ConsultationDetailActivity.start(this, consultResult.pictureConsultId);
            }
            finish();
        }
    }

    /**
     * Filled from the response data by fromJsonElement and only read inside this activity.
     */
    private class AddConsult implements NoProguard
    {
        private String pictureConsultId;

        private String bizType;

        private String orderId;

        private String toPay;

        public boolean needPay()
        {
            // Payment is needed when CommonUtil.isFlagSet accepts the toPay string from the
            // server.
            return CommonUtil.isFlagSet(toPay);
        }
    }

}
