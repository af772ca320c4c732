package com.rendaro.netdoctor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.rendaro.netdoctor.cache.BitmapCache;

/**
 * Decodes a photo file scaled down to fit within a maximum width and height.
 */
public class ImageCompress {

	/**
	 * Null when the file can't be decoded. A photo that fits already keeps its size.
	 */
	public Bitmap compress(Context context, CompressOptions options) {
		Bitmap bitmap = BitmapCache.decodeSampledFile(options.uri.getPath(), options.maxWidth, options.maxHeight);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) options.maxWidth / bitmap.getWidth(), (float) options.maxHeight / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	public static class CompressOptions {
		public Uri uri;
		public int maxWidth;
		public int maxHeight;
	}
}
