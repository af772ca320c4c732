/*
 * Shows a user's QR code, encoded on the device, on a screen kept bright. onCreate needs a User in
 * the "data" extra; without it the activity finishes. With it, onCreate fills the name and
 * hospital lines and requests /api/common/getQRCode with type 1. onResponse parses the reply into
 * a QRcode, and when its generate URL is non-empty, QrGenerateTask encodes that text into a bitmap
 * off the main thread and shows it. Between onResume and onPause a screen-bright wake lock is held
 * and window brightness is forced to full.
 */
package com.rendaro.netdoctor.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.yoojia.qrcode.QRCodeEncode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.QRcode;
import com.rendaro.netdoctor.data.User;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class QRCodeShowActivity extends BaseActivity {
    private static final String TAG = QRCodeShowActivity.class.getName();

    private ImageView qrImage;
    private QRCodeEncode qrEncoder;
    private QrGenerateTask generateTask;
    private QRcode qrCode;

    private PowerManager.WakeLock wakeLock = null;
    private Context context = QRCodeShowActivity.this;

    @Override
    protected void initViews() {
        qrImage = (ImageView) findViewById(R.id.iv_qrcodeshow_qrcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first so view lookups such as initViews's findViewById find the
        // inflated views.
        setContentView(R.layout.activity_qrcodeshow);
        super.onCreate(savedInstanceState);
        int size = getResources().getDimensionPixelSize(R.dimen.qrcode_size);

        // Produces a square bitmap sized from the qrcode_size dimension; background colour 0 is
        // fully transparent ARGB and the code is opaque black.
        qrEncoder = new QRCodeEncode.Builder()
                .setBackgroundColor(0)
                .setCodeColor(0xFF000000)
                .setCharset("UTF-8")
                .setOutputBitmapPadding(1)
                .setOutputBitmapWidth(size)
                .setOutputBitmapHeight(size)
                .build();


        Serializable serializableExtra = getIntent().getSerializableExtra("data");
        if (serializableExtra != null) {

            // The extra is cast straight to User, so any other Serializable under "data" would
            // throw ClassCastException.
            User user = (User) serializableExtra;

            TextView name = (TextView) findViewById(R.id.tv_qrcodeshow_info1);
            name.setText(user.getDoctorName() + " " + user.getLevelName());
            TextView hospital = (TextView) findViewById(R.id.tv_qrcodeshow_info2);
            hospital.setText(user.getHospitalName() + " " + user.getSectionName());

            loadQrCode();

        } else {
            finish();
        }
    }

    private void loadQrCode() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "1");
        // Passing this as the callback routes the reply to onResponse below.
        requestApi("/api/common/getQRCode", map, this);
    }

    @Override
    public void onResponse(String response) {
        super.onResponse(response);
        // requestSucceeded and responseData are read only after super.onResponse has handled this
        // response.
        if (requestSucceeded) {

            qrCode = new Gson().fromJson(responseData, new TypeToken<QRcode>() {
            }.getType());
            // A fresh task per response, since an AsyncTask can execute only once; with an empty
            // URL it is never run and the image stays blank.
            generateTask = new QrGenerateTask();
            String genUrl = qrCode.getGenerateUrl();
            if (!TextUtils.isEmpty(genUrl)) {
                generateTask.execute(qrCode.getGenerateUrl());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // acquireWakeLock does nothing while the field already holds a lock, so repeated resumes
        // don't stack locks.
        acquireWakeLock(MyApplication.getAppContext());
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 1 is full brightness on the 0 to 1 scale; onPause sets -1, which returns control to the
        // system brightness setting.
        layoutParams.screenBrightness = 1;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onPause() {
        super.onPause();

        releaseWakeLock();

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = -1;
        window.setAttributes(layoutParams);
    }

    private void acquireWakeLock(Context context) {

        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            // Clearing the field lets the next onResume create and acquire a new lock.
            wakeLock = null;
        }
    }

    private class QrGenerateTask extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap generateBitmap(String... content) {
            // Only the first argument is encoded.
            return qrEncoder.encode(content[0]);
        }

        protected void showBitmap(Bitmap bitmap) {
            qrImage.setImageBitmap(bitmap);
        }

        @Override
        protected Bitmap doInBackground(String... content) {
            return generateBitmap(content);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, so the view can be touched here; a null bitmap leaves the
            // image empty.
            showBitmap(bitmap);
        }
    }
}
