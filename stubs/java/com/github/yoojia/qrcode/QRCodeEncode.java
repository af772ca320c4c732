// Stand-in for yoojia's QR-code encoder QRCodeEncode: a Builder for colours, charset, margin and
// size; encode(content) hands the encoding to ZXing and paints the bitmap.
package com.github.yoojia.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeEncode {

    private final int background;
    private final int foreground;
    private final String charset;
    private final int margin;
    private final int width;
    private final int height;

    private QRCodeEncode(Builder builder) {
        background = builder.background;
        foreground = builder.foreground;
        charset = builder.charset;
        margin = builder.margin;
        width = builder.width;
        height = builder.height;
    }

    /** The QR code of content, or null when ZXing cannot encode it. */
    public Bitmap encode(String content) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, charset);
        hints.put(EncodeHintType.MARGIN, margin);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            return null;
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? foreground : background;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public static class Builder {

        private int background;
        private int foreground;
        private String charset;
        private int margin;
        private int width;
        private int height;

        public Builder setBackgroundColor(int background) {
            this.background = background;
            return this;
        }

        public Builder setCodeColor(int foreground) {
            this.foreground = foreground;
            return this;
        }

        public Builder setCharset(String charset) {
            this.charset = charset;
            return this;
        }

        public Builder setOutputBitmapPadding(int margin) {
            this.margin = margin;
            return this;
        }

        public Builder setOutputBitmapWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setOutputBitmapHeight(int height) {
            this.height = height;
            return this;
        }

        public QRCodeEncode build() {
            return new QRCodeEncode(this);
        }
    }
}
