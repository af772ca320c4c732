/*
 * Draws a QR code for the invite URL it receives and shows the doctor's name, level, hospital and
 * section below it. It can also save the whole card as a PNG. The save button stays hidden until
 * QrCodeGenerator delivers the bitmap, so the card cannot be saved before the code is drawn. While
 * the screen is in the foreground, it holds a bright-screen wake lock and forces full brightness.
 * onPause undoes both, so the code stays easy to scan.
 */
package com.rendaro.netdoctor.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.common.helper.MediaScanner;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.helper.QrCodeGenerator;
import com.rendaro.netdoctor.data.User;
import com.rendaro.netdoctor.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;

public class InviteQrCodeActivity extends BaseActivity {

    private ImageView   qrImage;
    private LinearLayout qrLayout;
    private String      url;
    private Button      saveButton;
    private TextView    infoContent;

    /**
     * Used as the wake lock tag and as the log tag.
     */
    private static final String tag = QRCodeShowActivity.class.getName();
    private PowerManager.WakeLock wakeLock = null;
    private Context context = this;

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("邀请");
        enableBackButton();
        saveButton = (Button) findViewById(R.id.btn_title_bar_right);
        saveButton.setText("保存");
        // Hidden here and shown in onBitmapReady, once the QR image is ready to save.
        saveButton.setVisibility(View.GONE);
        saveButton.setOnClickListener(this);

        String content = getIntent().getStringExtra("content");
        qrImage = (ImageView) findViewById(R.id.iv_qrcodeshow_qrcode);
        qrLayout = (LinearLayout) findViewById(R.id.ll_qrcodeshow);
        infoContent = (TextView) findViewById(R.id.tv_qrcodeshow_info_content);
        infoContent.setText(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_inviteqrcode);
        super.onCreate(savedInstanceState);
        // InviteActivity puts the short invite URL under this key. That text is what gets encoded.
        url = getIntent().getStringExtra("url");
        generateQrCode(url);
        User user = (User) getIntent().getSerializableExtra("data");
        TextView info1 = (TextView) findViewById(R.id.tv_qrcodeshow_info1);
        // Each line joins two User fields with a space.
        info1.setText(user.getDoctorName() + " " + user.getLevelName());
        TextView info2 = (TextView) findViewById(R.id.tv_qrcodeshow_info2);
        info2.setText(user.getHospitalName() + " " + user.getSectionName());
    }

    public void generateQrCode(String qrContent) {
        // The callback shows the save button and sets the image at the same moment.
        QrCodeGenerator qrCodeGenerator = new QrCodeGenerator(this, new QrCodeGenerator.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                saveButton.setVisibility(View.VISIBLE);
                qrImage.setImageBitmap(bitmap);
            }
        });

        qrCodeGenerator.generate(qrContent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_title_bar_right:
                saveQrCode();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acquired on each resume and released on each pause, so the lock lasts only while the
        // screen is visible.
        acquireWakeLock(MyApplication.getAppContext());
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 1.0 is full window brightness. onPause sets -1.0, which hands brightness back to the
        // system setting.
        lp.screenBrightness = 1.0f;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseWakeLock();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = -1.0f;
        getWindow().setAttributes(lp);
    }

    private void acquireWakeLock(Context context) {
        // Acquired at most once. releaseWakeLock resets the lock to null, so the next onResume creates
        // a fresh one.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A SCREEN_BRIGHT lock keeps the screen on at full brightness while it is held.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, tag);

            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // Checking isHeld stops release from being called on a lock that is no longer held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void saveQrCode() {
        // The timestamp in milliseconds makes each file name unique, so earlier saves are not
        // overwritten.
        String name = "/sdcard/qrcode-" + System.currentTimeMillis() + ".png";
        File f = new File(name);
        // The drawing cache renders the whole layout, so the saved image holds the QR code and the
        // text beneath it.
        qrLayout.setDrawingCacheEnabled(true);
        try {
            Bitmap bitmap = qrLayout.getDrawingCache();
            FileOutputStream out = new FileOutputStream(f);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The media scan makes the new file show up in gallery apps.
            MediaScanner.scanPath(MyApplication.getAppContext(), f);
            ToastUtil.show2("成功保存二维码到" + name);
        } catch (Exception e) {
            Log.e(tag, "Saving QR code failed", e);
            // Any failure, such as the file being unwritable, ends with a failure toast and a log
            // entry.
            ToastUtil.show2("保存二维码失败");
        }
    }

}
