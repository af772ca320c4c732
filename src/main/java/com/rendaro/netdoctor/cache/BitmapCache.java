/*
 * Keeps decoded bitmaps in an in-memory LRU cache measured in bytes, and provides helpers that
 * decode downsampled bitmaps from resources or files and save bitmaps as JPEG files. init must run
 * first. It stores the context that cache sizing and resource decoding read, then picks a disk
 * directory on external storage or in the app cache. getBitmap ties these together: it looks up a
 * resource id in memory, decodes on a miss with a half-size retry, and stores the result. The
 * static helpers use no instance state.
 */
package com.rendaro.netdoctor.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.TypedValue;

import com.rendaro.netdoctor.util.BitmapUtils;
import com.rendaro.netdoctor.util.HashUtil;
import com.rendaro.netdoctor.util.LruCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BitmapCache {
    private static BitmapCache instance;
    private String cacheDir;
    private Context context;
    private String fileSuffix;
    private int maxCacheSize;
    private LruCache<String, Bitmap> memoryCache;

    public BitmapCache() {
        // Default of 8388608 bytes (8 MB); initMemoryCache replaces it with the result of
        // calculateCacheSize.
        maxCacheSize = 8388608;
        memoryCache = null;
        context = null;
        fileSuffix = ".jpg";
    }

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static synchronized BitmapCache getInstance() {
        BitmapCache bitmapCache;
        synchronized (BitmapCache.class) {
            if (instance == null) {
                instance = new BitmapCache();
            }
            bitmapCache = instance;
        }
        return bitmapCache;
    }

    private void setCacheDir(String dir) {
        // Empty input leaves cacheDir unset; otherwise the directory is created before it is
        // passed to LruCacheManager.getCache.
        if (!TextUtils.isEmpty(dir)) {
            cacheDir = dir;
            BitmapUtils.makeDirs(cacheDir);
            LruCacheManager.getInstance().getCache(cacheDir, -1);
        }
    }

    public void init(Context context) {
        this.context = context;
        // Must follow the context assignment, because cache sizing reads the stored context.
        initMemoryCache();
        String str;
        // External storage is used only when it is mounted and its base folder can be created;
        // otherwise the app's private cache directory with a /pic/ folder is used. Every choice
        // ends in a slash, which getCachePath relies on.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            str = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nethospital/";
            if (!BitmapUtils.makeDirs(str)) {
                str = this.context.getCacheDir().getAbsolutePath() + "/pic/";
            } else {
                str = str + ".data/";
            }
        } else {
            str = this.context.getCacheDir().getAbsolutePath() + "/pic/";
        }
        setCacheDir(str);
    }

    private void initMemoryCache() {
        // The cache is built only once, so later calls (including the one from putBitmap) keep the
        // existing entries and limit.
        if (memoryCache == null) {
            maxCacheSize = calculateCacheSize(this.context);
            memoryCache = new LruCache<String, Bitmap>(maxCacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Entries are weighed by pixel bytes, so maxCacheSize is a byte budget rather
                    // than an entry count.
                    return value.getByteCount();
                }
            };
        }
    }

    public LruCache<String, Bitmap> getMemoryCache() {
        return memoryCache;
    }

    // Cache size in bytes, a share of the app's memory class that grows with the device's memory.
    private int calculateCacheSize(Context context) {
        int memoryClass = ((ActivityManager) context.getSystemService("activity")).getMemoryClass();
        // The divisor shrinks as the memory class grows. A 32 MB class gives (32<<20)/18 = 1864135
        // bytes, while 64 MB gives (64<<20)>>3 = 8388608 bytes, one eighth.
        return memoryClass <= 24 ? (memoryClass << 20) / 24 : memoryClass <= 36 ? (memoryClass << 20) / 18 : memoryClass <= 48 ? (memoryClass << 20) / 12 : (memoryClass << 20) >> 3;
    }

    public Bitmap getBitmap(int resId, int reqWidth, int reqHeight) {
        // The resource id as text is the key, so every requested size for the same id shares one
        // entry.
        String key = String.valueOf(resId);
        Bitmap bitmap = getBitmapFromMemory(key);
        // A recycled bitmap counts as a miss and is decoded again.
        if (bitmap == null || bitmap.isRecycled()) {
            if (resId > 0) {
                try {
                    bitmap = decodeSampledResource(resId, reqWidth, reqHeight);
                    // decodeSampledResource returns null on a failed decode or a caught
                    // OutOfMemoryError. That leads to a garbage collection and one retry at half
                    // the requested width and height, which gives a larger sample size.
                    if (bitmap == null) {
                        System.gc();
                        bitmap = decodeSampledResource(resId, reqWidth / 2, reqHeight / 2);
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                    bitmap = decodeSampledResource(resId, reqWidth / 2, reqHeight / 2);
                }
            }
            // Also reached with a null bitmap when resId <= 0; putBitmap skips null, so nothing is
            // cached then.
            putBitmap(key, bitmap);
        }
        return bitmap;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        initMemoryCache();
        if (bitmap != null) {
            // Uses the same monitor as getBitmapFromMemory, so reads and writes don't interleave.
            synchronized (memoryCache) {
                memoryCache.put(key, bitmap);
            }
        }
    }

    public Bitmap decodeSampledResource(int resId, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        TypedValue typedValue = new TypedValue();
        InputStream openRawResource = context.getResources().openRawResource(resId, typedValue);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions to choose inSampleSize, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        // Takes the density from the TypedValue filled when the raw stream was opened, so scaling
        // matches the resource's density folder.
        options.inTargetDensity = typedValue.density;
        try (InputStream stream = openRawResource) {
            return BitmapFactory.decodeStream(stream, null, options);
        } catch (Exception | OutOfMemoryError e) {
            // Any exception or OutOfMemoryError yields null.
            return bitmap;
        }
    }

    /**
     * Returns 1 when both requested sizes are 0 or the image already fits; otherwise it divides
     * the shorter side by its requested size. Example: a 2000x1000 image with 500x500 requested is
     * wider than tall, so it returns round(1000/500) = 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth != 0 || reqHeight != 0) {
            int height = options.outHeight;
            int width = options.outWidth;
            if (height > reqHeight || width > reqWidth) {
                inSampleSize = width > height ? Math.round((float) height / reqHeight) : Math.round((float) width / reqWidth);
            }
        }
        return inSampleSize;
    }

    public Bitmap getBitmapFromMemory(String key) {
        if (key == null || memoryCache == null) {
            return null;
        }
        Bitmap bitmap;
        synchronized (memoryCache) {
            bitmap = (Bitmap) memoryCache.get(key);
        }
        return bitmap;
    }

    /**
     * Returns false only when an existing file can't be deleted or a missing parent can't be
     * created; a file with no parent gives true.
     */
    public static boolean prepareFile(File file) {
        File parentFile = file.getParentFile();
        if (parentFile != null && parentFile.exists()) {
            if (file.exists()) {
                return file.delete();
            }
        } else if (parentFile != null && !parentFile.mkdirs()) {
            return false;
        }
        return true;
    }

    public String getCachePath(String key) {
        // MD5 of the key gives a fixed-length file name for any key.
        return cacheDir + HashUtil.md5(key) + fileSuffix;
    }

    // Writes the bitmap as JPEG; returns the file's path, or "" when nothing was written.
    public static String saveBitmap(Context context, Bitmap bitmap, String path) {
        prepareFile(new File(path));
        String result;
        if (bitmap == null) {
            result = "";
        } else {
            File file = new File(path);
            if (file.exists()) {
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try (FileOutputStream stream = new FileOutputStream(file)) {
                if (stream != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                    stream.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing or zero-length file means the write failed, so "" is returned; exceptions
            // above are only printed.
            result = file.exists() && file.length() != 0L ? file.getAbsolutePath() : "";
        }
        return result;
    }

    /**
     * Takes the smaller of the two rounded ratios. Example: 3000x2000 with 1000x1000 requested
     * gives round(2.0) = 2 for height and round(3.0) = 3 for width, so the result is 2.
     */
    public static int calculateInSampleSizeFit(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int round;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            round = Math.round(((float) height) / ((float) reqHeight));
            int round2 = Math.round(((float) width) / ((float) reqWidth));
            if (round >= round2) {
                round = round2;
            }
        } else {
            round = 1;
        }
        return round;
    }

    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        // An empty path or a missing file returns null; otherwise a bounds-only pass comes before
        // the sampled decode.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateInSampleSizeFit(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }
}
