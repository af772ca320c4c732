/*
 * Leans on UploadWithPhotoBaseActivity for photo picking, compression, cropping, uploads and
 * requestApi, whose results return through onActivityResult, onPhotosCompressed and PathCallback
 * listeners. user is the single model the form edits: pickers write into it as results arrive,
 * while the three text fields are copied in only at submit. In photoItems every count treats the
 * last entry as not a certificate, and Constants.MAX_SELECTION is recomputed from that count in
 * showUser and onDeleteClick. Photos reach the server as URLs, because each upload replaces an
 * item's filePath with the returned URL.
 */
package com.rendaro.netdoctor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.common.activity.GalleryActivity;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.LocalPhotoAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.AppNoteService;
import com.rendaro.netdoctor.data.Constants;
import com.rendaro.netdoctor.data.DoctorInfoNew;
import com.rendaro.netdoctor.data.Hospital;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.Section;
import com.rendaro.netdoctor.data.UploadImage;
import com.rendaro.netdoctor.data.User;
import com.rendaro.netdoctor.helper.AppNoteLoader;
import com.rendaro.netdoctor.item.LocalPhotoItem;
import com.rendaro.netdoctor.util.BitmapUtils;
import com.rendaro.netdoctor.util.ToastUtil;
import com.rendaro.netdoctor.view.ExpandedGridView;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 完善/修改医生资料. Opened with the doctor under "data" and, from the profile, the pending edit
 * under "doctorInfoNew"; without "data" (the web bridge) the doctor is loaded first. On submit the
 * new certificates and signature are compressed and uploaded one by one, then the cropped avatar,
 * then the fields are saved and the screen returns RESULT_OK.
 */
public class DoctorRegisterActivity extends UploadWithPhotoBaseActivity implements LocalPhotoAdapter.PhotoGridListener {

    private static final int REQUEST_HOSPITAL = 1;
    private static final int REQUEST_SECTION = 2;
    /**
     * The certificate cap. For example, with 2 certificates photoItems holds 3 entries and 5 - 2 =
     * 3 more may be picked.
     */
    private static final int MAX_CERTIFICATES = 5;

    /**
     * The form's model; it starts from the intent, from the server, or as an empty User while
     * loadUser runs.
     */
    private User user;
    private ImageView headerPic;
    private ImageView signatureImage;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText identityCardEdit;
    private TextView levelText;
    private TextView hospitalText;
    private TextView sectionText;
    private TextView introductionText;
    private TextView goodAspectsText;
    /** Local until uploaded; then its filePath is the signature's URL. */
    private LocalPhotoItem signature = new LocalPhotoItem();
    /** Whether the single photo being picked is the avatar (else the signature). */
    private boolean pickingIcon;
    /**
     * The list handed to compression, kept so that onPhotosCompressed can find which items to
     * upload. It is photoItems plus the signature.
     */
    private List<LocalPhotoItem> photosToSend;
    /**
     * Uploads still to send, consumed from the front by uploadNext.
     */
    private final List<LocalPhotoItem> uploadQueue = new ArrayList<LocalPhotoItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // showUser below uses the views looked up in initViews, so they must exist once
        // super.onCreate returns; the layout is therefore set first.
        setContentView(R.layout.activity_doctor_register);
        super.onCreate(savedInstanceState);
        user = (User) getIntent().getSerializableExtra("data");
        // Without "data" the form starts empty and fills in when loadUser's reply arrives; any
        // pending edit is not applied on this path.
        if (user == null) {
            user = new User();
            loadUser();
        } else {
            showUser((DoctorInfoNew) getIntent().getSerializableExtra("doctorInfoNew"));
        }
    }

    @Override
    protected void initViews() {
        showTitle("完善资料");
        enableBackButton();
        Button submitButton = (Button) findViewById(R.id.btn_title_bar_right);
        submitButton.setText("提交");
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this);
        headerPic = (ImageView) findViewById(R.id.iv_doctor_register_header_pic);
        headerPic.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.et_doctor_register_name);
        levelText = (TextView) findViewById(R.id.tv_doctor_register_level);
        levelText.setOnClickListener(this);
        hospitalText = (TextView) findViewById(R.id.tv_doctor_register_hospital);
        hospitalText.setOnClickListener(this);
        sectionText = (TextView) findViewById(R.id.tv_doctor_register_section);
        sectionText.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.et_doctor_register_phone);
        identityCardEdit = (EditText) findViewById(R.id.et_doctor_register_identitycard);
        introductionText = (TextView) findViewById(R.id.tv_doctor_register_introduction);
        introductionText.setOnClickListener(this);
        goodAspectsText = (TextView) findViewById(R.id.tv_doctor_register_goodaspect);
        goodAspectsText.setOnClickListener(this);
        signatureImage = (ImageView) findViewById(R.id.iv_doctor_register_signature);
        signatureImage.setOnClickListener(this);
        findViewById(R.id.tv_doctor_register_sign_example).setOnClickListener(this);
        // The adapter is built over photoItems, so each insert or remove must be followed by
        // notifyDataSetChanged.
        adapter = new LocalPhotoAdapter(this, photoItems, R.drawable.globle_btn_add_botton, this);
        ((ExpandedGridView) findViewById(R.id.layout_doctor_register_grid)).setAdapter(adapter);
    }

    /** A pending edit, when given, shows in place of the reviewed values it changes. */
    private void showUser(DoctorInfoNew pending) {
        // A pending value replaces the reviewed one only when non-empty; for example, a blank
        // introduction in the pending edit keeps the reviewed text.
        if (pending != null) {
            user.setIntroduction(pick(pending.getIntroductionNew(), user.getIntroduction()));
            user.setGoodAspects(pick(pending.getGoodAspectsNew(), user.getGoodAspects()));
            user.setIdentityCard(pick(pending.getIdentityCardNew(), user.getIdentityCard()));
            user.setSectionPhone(pick(pending.getPhoneNew(), user.getSectionPhone()));
            user.setImage(pick(pending.getImageNew(), user.getImage()));
            user.setElecSignUrl(pick(pending.getElecSignUrlNew(), user.getElecSignUrl()));
        }
        nameEdit.setText(user.getDoctorName());
        // Without a level code the label keeps its layout text.
        if (!TextUtils.isEmpty(user.getLevel())) {
            levelText.setText(user.getLevelName());
        }
        hospitalText.setText(user.getHospitalName());
        sectionText.setText(user.getSectionName());
        phoneEdit.setText(user.getSectionPhone());
        identityCardEdit.setText(user.getIdentityCard());
        introductionText.setText(user.getIntroduction());
        goodAspectsText.setText(user.getGoodAspects());
        if (!TextUtils.isEmpty(user.getImage())) {
            new BaseRequest().loadImageInto(MyApplication.getAppContext(), user.getImage(), headerPic, R.drawable.ico_ykz, R.drawable.ico_ykz);
        }
        // The signature starts as the existing remote URL, so submitting without a new signature
        // sends it back unchanged.
        signature.filePath = user.getElecSignUrl();
        if (!TextUtils.isEmpty(signature.filePath)) {
            new BaseRequest().loadImageInto(MyApplication.getAppContext(), signature.filePath, signatureImage, R.drawable.jiazaizhong, R.drawable.jiazaizhong);
        }
        if (user.getCertificates() != null) {
            for (String url : user.getCertificates()) {
                LocalPhotoItem item = new LocalPhotoItem();
                item.filePath = url;
                // Inserts before the last entry so that entry stays at the end. Each call appends
                // again, so showUser is meant to run once per screen.
                photoItems.add(photoItems.size() - 1, item);
            }
        }
        Constants.MAX_SELECTION = MAX_CERTIFICATES - (photoItems.size() - 1);
        adapter.notifyDataSetChanged();
    }

    private static String pick(String pendingValue, String value) {
        return TextUtils.isEmpty(pendingValue) ? value : pendingValue;
    }

    /**
     * On a failed reply or an unparsable doctor, nothing is shown and user stays empty.
     */
    private void loadUser() {
        requestApi("/api/doctor_retinue/getDoctorInfo", null, new PathCallback() {
            @Override
            public void onResponse(String json) {
                dismissDialog();
                HttpRequestResponse response = new BaseRequest().parseResponse(json);
                User loaded = response.result ? new BaseRequest().<User>fromJsonElement(response.data, User.class) : null;
                if (loaded != null) {
                    user = loaded;
                    showUser(null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_bar_right:
                submit();
                break;
            case R.id.iv_doctor_register_header_pic:
                // The flag tells onActivityResult whether the single picked photo goes to the
                // avatar crop or to the signature.
                pickingIcon = true;
                showPhotoSourceDialog(true);
                break;
            case R.id.iv_doctor_register_signature:
                pickingIcon = false;
                showPhotoSourceDialog(true);
                break;
            case R.id.tv_doctor_register_level:
                final String[] levels = getResources().getStringArray(R.array.doctor_level);
                new AlertDialog.Builder(this).setItems(levels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 1-based, as at registration
                        user.setLevel(String.valueOf(which + 1));
                        levelText.setText(levels[which]);
                    }
                }).show();
                break;
            case R.id.tv_doctor_register_hospital:
                startActivityForResult(new Intent(this, AreaListActivity.class).putExtra("from", 0), REQUEST_HOSPITAL);
                break;
            case R.id.tv_doctor_register_section:
                // Section lists are per hospital, so a hospital must be chosen first.
                if (TextUtils.isEmpty(user.getHospitalId())) {
                    ToastUtil.showShort("请先选择医院");
                } else {
                    startActivityForResult(new Intent(this, SectionListActivity.class).putExtra("hospitalId", user.getHospitalId()), REQUEST_SECTION);
                }
                break;
            case R.id.tv_doctor_register_introduction:
                startInput(InputActivity.InputType.INTRODUCTION, user.getIntroduction(), Constants.REQUEST_EDITOR_INTRODUCE);
                break;
            case R.id.tv_doctor_register_goodaspect:
                startInput(InputActivity.InputType.GOODASPECT, user.getGoodAspects(), Constants.REQUEST_EDITOR_BEGOOD);
                break;
            case R.id.tv_doctor_register_sign_example:
                // Opens the example page only when the notes supply a non-empty URL.
                AppNoteLoader.fetchAppNotes(new AppNoteLoader.AppNoteCallback() {
                    @Override
                    public void onResult(AppNoteService appNoteService) {
                        if (!TextUtils.isEmpty(appNoteService.getSignExampleUrl())) {
                            WebViewActivity.start(DoctorRegisterActivity.this, null, appNoteService.getSignExampleUrl(), 1010);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * The current text is passed in, so the editor starts from it; the result comes back under the
     * same request code.
     */
    private void startInput(InputActivity.InputType type, String text, int requestCode) {
        Intent intent = new Intent(this, InputActivity.class);
        intent.putExtra("from", type);
        intent.putExtra("text", text);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the result code, so a cancelled crop still reaches handleCropResult.
        if (requestCode == Crop.REQUEST_CROP) {
            handleCropResult(resultCode, data, headerPic);
        } else if (resultCode != RESULT_OK) {
            return;
        } else if (requestCode == 113 || requestCode == Constants.REQUEST_ALBUM) {
            // Only the single-photo picking flow applies here; certificate picks are handled by
            // the base class.
            if (!singleMode || singlePhoto == null) {
                return;
            }
            if (pickingIcon) {
                // The avatar goes through cropping into a fixed cache file; the cropped result
                // returns through Crop.REQUEST_CROP.
                startCrop(Uri.fromFile(new File(singlePhoto.filePath)), Uri.fromFile(new File(getCacheDir(), "doctor_icon.jpg")));
            } else {
                // The new local item replaces the old one, so its path is no longer a URL until it
                // is uploaded at submit.
                signature = singlePhoto;
                signatureImage.setImageBitmap(BitmapUtils.decodeBitmap(this, signature.filePath));
            }
        } else if (requestCode == Constants.REQUEST_EDITOR_INTRODUCE) {
            user.setIntroduction(data.getStringExtra("text"));
            introductionText.setText(user.getIntroduction());
        } else if (requestCode == Constants.REQUEST_EDITOR_BEGOOD) {
            user.setGoodAspects(data.getStringExtra("text"));
            goodAspectsText.setText(user.getGoodAspects());
        } else if (requestCode == REQUEST_HOSPITAL) {
            // Section fields are cleared on every hospital result, even when the same hospital is
            // picked again.
            Hospital hospital = (Hospital) data.getSerializableExtra("data");
            user.setHospitalId(hospital.hospitalId);
            user.setHospitalName(hospital.hospitalName);
            hospitalText.setText(hospital.hospitalName);
            // a section belongs to its hospital
            user.setSectionId("");
            user.setSectionName("");
            sectionText.setText("");
        } else if (requestCode == REQUEST_SECTION) {
            Section section = (Section) data.getSerializableExtra("data");
            user.setSectionId(section.sectionId);
            user.setSectionName(section.sectionName);
            sectionText.setText(section.sectionName);
        }
    }

    private void submit() {
        user.setDoctorName(nameEdit.getText().toString().trim());
        user.setSectionPhone(phoneEdit.getText().toString().trim());
        user.setIdentityCard(identityCardEdit.getText().toString().trim());
        // Only the name, hospital and section are required; phone, identity card and the other
        // fields may be empty.
        if (TextUtils.isEmpty(user.getDoctorName()) || TextUtils.isEmpty(user.getHospitalName())
                || TextUtils.isEmpty(user.getSectionName())) {
            ToastUtil.showShort("请填写姓名、医院和科室");
            return;
        }
        photosToSend = new ArrayList<LocalPhotoItem>(photoItems);
        // The signature joins the copy, so it is compressed and uploaded alongside the
        // certificates.
        photosToSend.add(signature);
        new CompressPhotosTask().execute(photosToSend);
    }

    @Override
    protected void onPhotosCompressed(List<String> compressedPaths) {
        // Only new local photos have a compressed path; remote ones are sent as they are.
        uploadQueue.clear();
        // Cleared first so that a repeated submit starts with a fresh queue.
        for (LocalPhotoItem item : photosToSend) {
            if (!TextUtils.isEmpty(item.remoteUrl)) {
                uploadQueue.add(item);
            }
        }
        uploadNext();
    }

    /** Uploads the queued photos one by one, then the avatar (item null), then saves. */
    private void uploadNext() {
        // An empty queue yields null, which switches to the avatar upload and then to saving.
        final LocalPhotoItem item = uploadQueue.isEmpty() ? null : uploadQueue.remove(0);
        PathCallback callback = new PathCallback() {
            @Override
            public void onResponse(String json) {
                // null: nothing was sent (no new avatar, or the file is gone)
                if (json != null) {
                    String url = uploadedUrl(json);
                    // A failed upload returns without calling the next step, so the chain stops:
                    // nothing is saved, and the dialog from requestApi never runs.
                    if (url == null) {
                        return;
                    }
                    if (item == null) {
                        user.setImage(url);
                    } else {
                        // The same object sits in photoItems or in signature, so its new URL is
                        // what saveDoctorInfo sends.
                        item.filePath = url;
                    }
                }
                if (item == null) {
                    saveDoctorInfo();
                } else {
                    uploadNext();
                }
            }
        };
        // The avatar always goes last, after every queued item.
        if (item == null) {
            uploadIcon(callback);
        } else {
            uploadImage(item.remoteUrl, callback);
        }
    }

    /** The uploaded file's URL, or null when the upload failed. */
    private static String uploadedUrl(String json) {
        HttpRequestResponse response = new BaseRequest().parseResponse(json);
        UploadImage upload = response.result ? new BaseRequest().<UploadImage>fromJsonElement(response.data, UploadImage.class) : null;
        // Null on a failed result, a data field that does not parse, or an empty imageUrls.
        return upload == null || TextUtils.isEmpty(upload.getImageUrls()) ? null : upload.getImageUrls();
    }

    /**
     * Treats any path starting with "http", including https, as uploaded; local file paths fail
     * this test.
     */
    private static boolean isRemote(String path) {
        return path != null && path.startsWith("http");
    }

    private void saveDoctorInfo() {
        // Only uploaded certificates are sent. Local items, including a trailing entry without a
        // URL, are skipped.
        List<String> certificates = new ArrayList<String>();
        for (LocalPhotoItem item : photoItems) {
            if (isRemote(item.filePath)) {
                certificates.add(item.filePath);
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("doctorName", user.getDoctorName());
        params.put("level", user.getLevel());
        params.put("hospitalId", user.getHospitalId());
        params.put("hospitalName", user.getHospitalName());
        params.put("sectionId", user.getSectionId());
        params.put("sectionName", user.getSectionName());
        params.put("sectionPhone", user.getSectionPhone());
        params.put("identityCard", user.getIdentityCard());
        params.put("introduction", user.getIntroduction());
        params.put("goodAspects", user.getGoodAspects());
        params.put("image", user.getImage());
        // Sent as one comma-separated string; an empty list gives an empty string.
        params.put("certificates", TextUtils.join(",", certificates));
        // Falls back to the reviewed URL whenever the current signature is not remote.
        params.put("elecSignUrl", isRemote(signature.filePath) ? signature.filePath : user.getElecSignUrl());
        requestApi("/api/doctor_retinue/saveDoctorInfo", params, new PathCallback() {
            @Override
            public void onResponse(String json) {
                dismissDialog();
                // On failure only the dialog closes and the screen stays open, so the doctor can
                // submit again.
                if (new BaseRequest().parseResponse(json).result) {
                    ToastUtil.showShort("资料已提交，请等待审核");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Empty on purpose: MAX_SELECTION is updated only in showUser and onDeleteClick.
     */
    @Override
    protected void onPhotosChanged() {
    }

    @Override
    public void onPhotoClick(int position) {
        ArrayList<String> paths = new ArrayList<String>();
        // Stops before the last entry, so the gallery positions match the certificate positions.
        for (int i = 0; i < photoItems.size() - 1; i++) {
            paths.add(photoItems.get(i).filePath);
        }
        GalleryActivity.start(this, paths, position);
    }

    @Override
    public void onAddClick() {
        // Uses the shared counter, which onDeleteClick keeps current as certificates are removed.
        if (Constants.MAX_SELECTION < 1) {
            ToastUtil.showShort("最多可以上传" + MAX_CERTIFICATES + "张证书");
        } else {
            showPhotoSourceDialog(false);
        }
    }

    @Override
    public void onDeleteClick(int position) {
        photoItems.remove(position);
        adapter.notifyDataSetChanged();
        // Recomputed after removal; for example, dropping one of 5 certificates gives 5 - 4 = 1.
        Constants.MAX_SELECTION = MAX_CERTIFICATES - (photoItems.size() - 1);
    }
}
