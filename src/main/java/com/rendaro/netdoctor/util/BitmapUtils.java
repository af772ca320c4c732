/*
 * Static image helpers that share no state: decoding a file sampled down toward screen size,
 * making sure a directory exists, and asking the media store whether an image id has a mini
 * thumbnail.
 */
package com.rendaro.netdoctor.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;

public class BitmapUtils {

    /** Decodes a local image file, sampled down to about the screen's size. */
    public static Bitmap decodeBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size; an unreadable file gives -1 for both sides, so the loop leaves
        // sample at 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int sample = 1;
        // Doubles sample while one more halving still leaves both sides at least the screen's: a
        // 4320x7680 image on a 1080x1920 screen goes to 2, then 4, and stops because 4320/8 = 540
        // < 1080.
        while (options.outWidth / (sample * 2) >= metrics.widthPixels
                && options.outHeight / (sample * 2) >= metrics.heightPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** True when the directory exists afterwards. */
    public static boolean makeDirs(String dir) {
        File file = new File(dir);
        // isDirectory comes first because mkdirs returns false for a directory that already
        // exists.
        return file.isDirectory() || file.mkdirs();
    }

    /** True when the media store holds a thumbnail for the image with that id. */
    public static boolean hasThumbnail(Context context, String imageId) {
        if (TextUtils.isEmpty(imageId) || !TextUtils.isDigitsOnly(imageId)) {
            return false;
        }
        Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getContentResolver(),
                Long.parseLong(imageId), MediaStore.Images.Thumbnails.MINI_KIND, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
