/*
 * Writes a bitmap to a file as JPEG, lowering quality in steps until the encoded size fits a
 * kilobyte limit or quality runs out. saveBitmap checks its input, gets the bytes from
 * compressBitmap and writes them. It reports true only if the file exists after writing.
 */
package com.rendaro.netdoctor.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils2 {
	
	/**
	 * 保存Bitmap到指定的文件,并将Bitmap压缩成指定的大小
	 * @param bitmap
	 *            图片
	 * @param filePath
	 *            保存路径
	 * @param sizeKb
	 *            图片大小的上限
	 * @param isRecycle
	 *            保存后是否回收Bitmap
	 */
	public static boolean saveBitmap(Bitmap bitmap, String filePath, int sizeKb, boolean isRecycle) {
		boolean isSuccess = false;
		// A null or recycled bitmap returns false without touching the file, and so does a limit
		// of zero or less.
		if (bitmap == null|| bitmap.isRecycled()) {
			return isSuccess;
		}
		if (sizeKb <= 0) {
			return isSuccess;
		}
		
		ByteArrayOutputStream baos = compressBitmap(bitmap, sizeKb, isRecycle);
		if (baos == null) {
			return isSuccess;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			fos.write(baos.toByteArray());
			fos.flush();
			File file = new File(filePath);
			// Any exception in this block leaves isSuccess false, and the stream is closed in
			// finally either way.
			isSuccess = file.exists();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}
	/**
	 * 保存bitmap到byte数组输出流
	 * @param bitmap
	 *            图片
	 * @param sizeKb
	 *            图片大小的上限
	 * @param isRecycle
	 *            保存后是否回收Bitmap
	 */
	private static ByteArrayOutputStream compressBitmap(Bitmap bitmap, int sizeKb, boolean isRecycle) {
		if (bitmap == null|| bitmap.isRecycled()) {
			return null;
		}
		if (sizeKb <= 0) {
			return null;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		int options = 100;
		// Integer division truncates: 150,000 bytes counts as 146 KB. With sizeKb 100, the loop
		// re-encodes at quality 100, 90, 80 and so on until the size drops under the limit. After
		// the pass at quality 10, options becomes 0 and the loop ends, returning that encoding
		// even if it is still too large.
		while (baos.toByteArray().length / 1024 > sizeKb && options > 0) {
			baos.reset();
			// 这里压缩options%，把压缩后的数据存放到baos中
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}

		// Recycling follows encoding, so when isRecycle is true the caller must not draw or reuse
		// the bitmap afterwards.
		if(isRecycle){
			bitmap.recycle();
		}
		
		return baos;
	}
}
