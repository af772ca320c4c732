/*
 * Renders a text string as a QR code bitmap off the main thread and delivers it to a
 * BitmapCallback. generate builds an encoder sized from the qrcode_size dimension and starts a
 * GenerateTask. The task's background step encodes the text, and its main-thread step hands the
 * bitmap to the callback.
 */
package com.rendaro.netdoctor.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.github.yoojia.qrcode.QRCodeEncode;
import com.rendaro.netdoctor.R;

public class QrCodeGenerator {

    private Context context;
    private QRCodeEncode encoder;
    private BitmapCallback callback;
    private GenerateTask generateTask;

    public QrCodeGenerator(Context context, BitmapCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void generate(String content) {
        // Null or empty content does nothing, and the callback is not called.
        if (!TextUtils.isEmpty(content)) {
            int size = context.getResources().getDimensionPixelSize(R.dimen.qrcode_size);
            // Transparent background, black modules, UTF-8 text, padding 1 and a square output
            // whose side is the qrcode_size dimension in pixels.
            encoder = new QRCodeEncode.Builder()
                    .setBackgroundColor(Color.TRANSPARENT)
                    .setCodeColor(Color.BLACK)
                    .setCharset("UTF-8")
                    .setOutputBitmapPadding(1)
                    .setOutputBitmapWidth(size)
                    .setOutputBitmapHeight(size)
                    .build();
            // Each call builds a new encoder and a new task and stores both in the fields.
            generateTask = new GenerateTask();
            generateTask.execute(content);
        }
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    private class GenerateTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return generateBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverBitmap(bitmap);
        }

        protected Bitmap generateBitmap(String... params) {
            // Only the first argument is encoded, using the encoder field as it is when this runs.
            return encoder.encode(params[0]);
        }

        protected void deliverBitmap(Bitmap bitmap) {
            callback.onBitmapReady(bitmap);
        }
    }
}
