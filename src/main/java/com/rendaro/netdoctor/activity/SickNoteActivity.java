/*
 * Shows a sick-leave note that a doctor fills in, signs and saves, or only views. onCreate reads
 * the status extra and lets BaseActivity build the views through initViews. initViews calls
 * applyStatus, which locks the form for viewing or sets the signature link and the signed flag.
 * onCreate then starts two requests: one fills the form and the day limit through onResponse, the
 * other stores the signature image address. Tapping the signature link shows that image and marks
 * the note signed. Saving checks each field and the signed flag, posts the form with the same
 * intent extras used to load it, and closes on success.
 */
package com.rendaro.netdoctor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.SickNote;
import com.rendaro.netdoctor.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

//开病假条界面
public class SickNoteActivity extends BaseActivity {

    private TextView titleText,titleSubText, signatureText, sexText, dayText, dateText;
    private Button saveButton;
    private EditText nameEdit, ageEdit, diagnosisEdit;
    private Dialog sexDialog, dayDialog, exitDialog;
    /**
     * Upper bound for the leave-day picker, set only from the loaded note; it stays 0 until that
     * reply arrives, so a picker opened earlier has no choices.
     */
    private int maxLeaveDays;
    private ImageView signatureImage;
    /**
     * True means the signature image is showing. saveSickNote refuses to save while it is false.
     */
    private Boolean signed = false;
    /**
     * signatureUrl is written only by loadSignature's reply and is null before it. sickLeaveStatus
     * holds the intent extra; a value other than "1", "2" or "3" makes applyStatus change nothing.
     */
    private String signatureUrl, sickLeaveStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // initViews looks up views in this layout and applyStatus reads sickLeaveStatus, so
        // both are set before super.onCreate.
        setContentView(R.layout.activity_sick_note);
        /**1为待电子签名，2为电子签名已完成，3为查看开病休条信息**/
        sickLeaveStatus = getIntent().getStringExtra("sickLeaveStatus");
        super.onCreate(savedInstanceState);

        // The note is loaded after super.onCreate so that applyStatus has already set signed,
        // which onResponse reads. The note request and the signature request in loadSignature are
        // independent and may answer in either order.
        loadSickNote();
        //获取签名
        loadSignature();
    }

    @Override
    protected void initViews() {

        ImageView leftBar = (ImageView) findViewById(R.id.iv_title_bar_left);
        leftBar.setOnClickListener(this);
        showTitle("开病假条");
        nameEdit = (EditText) findViewById(R.id.et_sick_note_name);
        ageEdit = (EditText) findViewById(R.id.et_sick_note_age);
        diagnosisEdit = (EditText) findViewById(R.id.et_sick_note_diagnosis);
        sexText = (TextView) findViewById(R.id.tv_sick_note_sax);
        sexText.setOnClickListener(this);
        dayText = (TextView) findViewById(R.id.tv_sick_note_day);
        dayText.setOnClickListener(this);
        signatureText = (TextView) findViewById(R.id.tv_recipe_signature);
        signatureText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        signatureText.setOnClickListener(this);
        signatureImage = (ImageView) findViewById(R.id.iv_recipe_signature);
        dateText = (TextView) findViewById(R.id.tv_sick_note_date);
        titleText = (TextView) findViewById(R.id.tv_sick_note_title);
        titleSubText = (TextView) findViewById(R.id.tv_sick_note_title_small);
        saveButton = (Button) findViewById(R.id.btn_title_bar_right);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");
        saveButton.setOnClickListener(this);
        applyStatus();
    }
    /**
     * Status "1" shows the signature link and clears signed. Status "2" shows the image and sets
     * signed. Status "3" does the same as "2" and also hides the save button and arrows and
     * disables the fields.
     */
    private void applyStatus() {
        if("3".equals(sickLeaveStatus)){
            //查看病假条信息
            saveButton.setVisibility(View.GONE);
            findViewById(R.id.iv_sick_mote_jiantou).setVisibility(View.GONE);
            findViewById(R.id.iv_sick_mote_jiantou1).setVisibility(View.GONE);
            findViewById(R.id.iv_sick_mote_jiantou2).setVisibility(View.GONE);
            findViewById(R.id.iv_sick_mote_jiantou3).setVisibility(View.GONE);
            nameEdit.setEnabled(false);
            ageEdit.setEnabled(false);
            sexText.setEnabled(false);
            diagnosisEdit.setEnabled(false);
            dayText.setEnabled(false);
            signatureText.setVisibility(View.GONE);
            signatureImage.setVisibility(View.VISIBLE);
            // Marked signed so onResponse shows the stored signature instead of the link.
            signed = true;
        }else if("1".equals(sickLeaveStatus)){
            signatureText.setVisibility(View.VISIBLE);
            signatureImage.setVisibility(View.GONE);
            signed = false;
        }else if("2".equals(sickLeaveStatus)){
            signatureText.setVisibility(View.GONE);
            signatureImage.setVisibility(View.VISIBLE);
            signed = true;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_left:
                SickNoteActivity.this.onBackPressed();
                break;
            case R.id.btn_title_bar_right:
                saveSickNote();
                break;
            case R.id.tv_sick_note_sax:
                // The chosen label, not its index, goes into sexText; saveSickNote maps that label
                // to a code.
                final String[] items  = getResources().getStringArray(R.array.sex);
                sexDialog = new AlertDialog.Builder(this)
                        .setItems(items,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        sexText.setText(items[which]);
                                    }
                                }
                        ).create();
                sexDialog.setTitle("选择性别");
                sexDialog.show();
                break;
            case R.id.tv_sick_note_day:
                // Builds the choices 1 to maxLeaveDays as text; with maxLeaveDays 3 the list is
                // "1", "2", "3". The chosen text is what saveSickNote sends as recomLeaveDays.
                String[] daysItems  = new String[maxLeaveDays];
                for (int i = 0; i < maxLeaveDays ; i++) {
                    daysItems[i]=i+1+"";
                }
                // A final copy lets the anonymous listener capture the array.
                final String[] finalDaysItems = daysItems;
                dayDialog = new AlertDialog.Builder(this)
                        .setItems(finalDaysItems,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dayText.setText(finalDaysItems[which]);
                                    }
                                }
                        ).create();
                dayDialog.show();
                break;
            case R.id.tv_recipe_signature:
                // Signing sends no request here. It only shows the image at signatureUrl, which
                // comes from loadSignature's reply, and sets signed so saving is allowed.
                signatureText.setVisibility(View.GONE);
                signatureImage.setVisibility(View.VISIBLE);
                signed = true;
                //-------------图片加载
                BaseRequest request3 = new BaseRequest();
                request3.loadImageInto(MyApplication.getAppContext(),signatureUrl,signatureImage, R.drawable.ico_yky,R.drawable.ico_yky);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only view mode leaves at once; in both edit modes the exit dialog must confirm first.
        if("3".equals(sickLeaveStatus)){
            super.onBackPressed();
        }else {
            showExitDialog();
        }
    }

    /**
     * 加载病假条
     */
    public void loadSickNote() {
        final Map<String, String> params = new HashMap<>();
        // The same three extras are sent again by saveSickNote when saving.
        params.put("sickLeaveId", getIntent().getStringExtra("sickLeaveId"));
        params.put("bizId", getIntent().getStringExtra("bizId"));
        params.put("bizType",getIntent().getStringExtra("bizType"));

        requestApi("/api/video_interrogation/getSickLeaveInfo", params, this);
    }

    @Override
    public void onResponse(String response) {
        // requestSucceeded and responseData come from the base class and are read only after
        // super.onResponse has handled the reply.
        super.onResponse(response);

        if (requestSucceeded && responseData != null) {
            JsonObject json = responseData.getAsJsonObject();
            SickNote currentNote = new Gson().fromJson(json, SickNote.class);
            nameEdit.setText(currentNote.getPatientName());
            ageEdit.setText(currentNote.getPatientAge());
            sexText.setText(currentNote.getSexCn());
            diagnosisEdit.setText(currentNote.getDiagnosis());
            // Only a positive day count replaces dayText. Otherwise the placeholder stays, and
            // saveSickNote rejects it.
            if(!TextUtils.isEmpty(""+ currentNote.getRecomLeaveDays())){
                if(currentNote.getRecomLeaveDays()>0){
                    dayText.setText(currentNote.getRecomLeaveDays()+"");
                }
            }
            dateText.setText(currentNote.getCreateTimeFormat());
            titleText.setText(currentNote.getTitleName());
            titleSubText.setText(currentNote.getTitleSubName());
            maxLeaveDays = currentNote.getRecomLeaveMaxDays();
            String elecSignUrl = currentNote.getElecSignUrl();
            // The stored signature is shown only when the server returned one and applyStatus
            // marked the note signed. Otherwise the link comes back and signed is cleared. For
            // example, status "2" with no stored url must be signed again before saving.
            if(!TextUtils.isEmpty(elecSignUrl) && signed){
                signatureImage.setVisibility(View.VISIBLE);
                signatureText.setVisibility(View.GONE);
                //-------------图片加载
                BaseRequest request3 = new BaseRequest();
                request3.loadImageInto(MyApplication.getAppContext(),elecSignUrl,signatureImage, R.drawable.ico_yky,R.drawable.ico_yky);
            }else{
                signatureImage.setVisibility(View.GONE);
                signatureText.setVisibility(View.VISIBLE);
                signed = false;
            }
        }
    }

    /**
     * 保存病假条
     */
    public void saveSickNote() {
        // This local sickLeaveStatus shadows the field and holds the sex. "男" becomes "1" and "女"
        // becomes "2"; any other text is sent unchanged.
        String sickLeaveStatus = sexText.getText().toString().trim();
        if("男".equals(sickLeaveStatus)){
            sickLeaveStatus = "1";
        }else if("女".equals(sickLeaveStatus)){
            sickLeaveStatus = "2";
        }
        String sickLeaveId = getIntent().getStringExtra("sickLeaveId");
        String bizId = getIntent().getStringExtra("bizId");
        String bizType = getIntent().getStringExtra("bizType");
        String patientName = nameEdit.getText().toString().trim();
        String patientSex = sickLeaveStatus;
        String patientAge = ageEdit.getText().toString().trim();
        String diagnosis = diagnosisEdit.getText().toString().trim();
        String recomLeaveDays = dayText.getText().toString().trim();
        // Checks run in form order and stop at the first gap with a toast, so one tap shows at
        // most one message.
        if (TextUtils.isEmpty(patientName)) {
            ToastUtil.show2("请填写姓名");
            return;
        }if (TextUtils.isEmpty(patientSex)){
            ToastUtil.show2("请填写性别");
            return;
        } if (TextUtils.isEmpty(patientAge)){
            ToastUtil.show2("请填写年龄");
            return;
        }  if (TextUtils.isEmpty(diagnosis)){
            ToastUtil.show2("请填写诊断信息");
            return;
        }  if (TextUtils.isEmpty(recomLeaveDays) || "请选择建议休假天数".equals(recomLeaveDays)){
            ToastUtil.show2("请选择休假天数");
            return;
        } if(!signed){
            ToastUtil.show2("请完成电子签名");
            return;
        }

        final Map<String, String> params = new HashMap<>();
        params.put("sickLeaveId", sickLeaveId);
        params.put("bizId",bizId);
        params.put("bizType",bizType);
        params.put("patientName", patientName);
        params.put("patientSex", patientSex);
        params.put("patientAge", patientAge);
        params.put("diagnosis", diagnosis);
        params.put("recomLeaveDays", recomLeaveDays);
        // dismissDialog runs whatever the result. Only a parsed success shows the toast and
        // finishes the activity, which skips the exit dialog; on failure the form stays open.
        requestApi("/api/video_interrogation/saveSickLeaveInfo", params, new PathCallback() {
                    @Override
                    public void onResponse(String response) {
                        SickNoteActivity.this.dismissDialog();
                        if (new BaseRequest().parseResponse(response).result) {
                            ToastUtil.show2("保存成功！");
                            SickNoteActivity.this.finish();
                        }
                    }
                }
        );

    }


    /**
     * 电子签名图片
     */
    private void loadSignature(){
        // Fetches the signature image address with no parameters; the final false is passed
        // through to requestApi. Only a successful reply with data changes signatureUrl.
        String requestPath = "/api/doctor_retinue/preElecSign";
        requestApi(requestPath, null, new PathCallback() {
            @Override
            public void onResponse(String response) {
                SickNoteActivity.this.dismissDialog();
                HttpRequestResponse rrp = new BaseRequest().parseResponse(response);
                if (rrp.result && rrp.data != null) {
                    JsonObject json = rrp.data.getAsJsonObject();
                    Signature signatureUr = new Gson().fromJson(json,Signature.class);
                    signatureUrl =  signatureUr.getElecSignUrl();

                }
            }
        }, false);

    }
    /**
     * Gson target for the signature reply; elecSignUrl is its only field.
     */
    private class Signature implements NoProguard {
        private String elecSignUrl;

        public String getElecSignUrl() {
            return elecSignUrl;
        }

        public void setElecSignUrl(String elecSignUrl) {
            this.elecSignUrl = elecSignUrl;
        }
    }

    /**
     * dialog
     */
    private void showExitDialog(){
        // The dialog is built once and reused. "是" finishes without saving, and "否" only dismisses
        // it.
        if(exitDialog == null){
            exitDialog = new AlertDialog.Builder(this).setTitle("假条内容未保存，是否离开？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog.dismiss();
                }
            }).create();
        }
        exitDialog.show();
    }
}
