/*
 * Base screen for activities that let the user add photos from the camera or a gallery picker,
 * shrink them, and upload them or a cropped icon. photoItems holds the chosen photos followed by
 * one trailing placeholder item for the add button. Camera results (request 113) and picker
 * results (request 1006) are inserted before that placeholder, then Constants.MAX_SELECTION is
 * recomputed and subclasses are told through onPhotosChanged. CompressPhotosTask runs
 * compressPhoto for each item on a worker thread, fills compressedPaths and hands them to
 * onPhotosCompressed. For icons, startCrop comes first and handleCropResult records the iconPath
 * that uploadIcon later sends.
 */
package com.rendaro.netdoctor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.helper.ImageCacheFile;
import com.rendaro.netdoctor.data.Constants;
import com.rendaro.netdoctor.data.PhotoSelectModel;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.item.LocalPhotoItem;
import com.rendaro.netdoctor.util.ImageCompress;
import com.rendaro.netdoctor.util.BitmapUtils2;
import com.rendaro.netdoctor.util.Logger;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UploadWithPhotoBaseActivity extends BaseActivity {
	/**
	 * When true, a camera or picker result goes into singlePhoto instead of photoItems; it is kept
	 * across recreation through the saved instance state.
	 */
	protected boolean singleMode;
	protected Dialog progressDialog2;
	/**
	 * Set only in the picker branch, as the number of real photos in photoItems, leaving out the
	 * trailing add item.
	 */
	protected int photoCount;
	/**
	 * Incremented once for each successful camera capture and never decremented here.
	 */
	protected int cameraPhotoCount;
	protected LocalPhotoItem singlePhoto;

	protected List<LocalPhotoItem> photoItems;
	/**
	 * Filled by CompressPhotosTask with distinct, non-empty cache paths, and cleared at the start
	 * of every run.
	 */
	protected List<String> compressedPaths;
	protected BaseAdapter adapter;
	/**
	 * Upper bound on chosen photos; onCreate copies it into Constants.MAX_SELECTION once, and
	 * every later result recomputes from the current value.
	 */
	private int maxSelection = 5;
	/**
	 * Destination file handed to the camera app; it is needed again when the result arrives, so it
	 * is saved in onSaveInstanceState.
	 */
	private String cameraImagePath;  

	private static final String TAG2 = UploadWithPhotoBaseActivity.class.getName();
	/**
	 * Set to true in onPreExecute and back to false in onPostExecute of CompressPhotosTask.
	 */
	protected boolean compressing= false;

	protected abstract void onPhotosChanged();

	@Override
	protected void initViews() {

	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		// Publishes the full limit, since no photos have been chosen yet.
		Constants.MAX_SELECTION = maxSelection ;
		photoItems = new ArrayList<LocalPhotoItem>();
		photoItems.add(new LocalPhotoItem()); // add button item is always the last

		compressedPaths = new ArrayList<String>();
		if (paramBundle != null) {
			// Restores the camera target path, so a result that arrives after the activity was
			// recreated still points at the written file.
			cameraImagePath = paramBundle.getString("cameraImagePath");
			singleMode = paramBundle.getBoolean("singleMode");
		}
		super.onCreate(paramBundle);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraImagePath", cameraImagePath);
		outState.putBoolean("singleMode", singleMode);
	}

	@Override
	protected void onPause() {
		super.onPause();

		dismissDialogs();
	}

	protected void dismissDialogs() {
		if (progressDialog2 != null) {
			progressDialog2.dismiss();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}	
	}

	/**
	 * Clearing singlePhoto keeps an earlier single result from being taken for this one. The first
	 * list entry opens the camera and the second opens the picker; any other entry does nothing.
	 */
	protected void showPhotoSourceDialog(final boolean single) {
		singleMode = single;
		singlePhoto=null;
		final String[] listItems = new String[] {
				getResources().getString(R.string.uploadphotodialog1),
				getResources().getString(R.string.uploadphotodialog2),
				getResources().getString(R.string.uploadphotodialog3) 
		};
		new AlertDialog.Builder(this)
		.setTitle(getResources()
				.getString(R.string.uploadphotodialog4));
		Dialog dialog = 
				new AlertDialog.Builder(this)
				.setTitle("选择照片")
				.setItems(listItems, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							openCamera();
							break;
						case 1:
							openPhotoSelector(single);
							break;
						}
					}
				}).create();
		dialog.show();
	}

	protected void openPhotoSelector(boolean single) {
		Intent intent = new Intent(
				UploadWithPhotoBaseActivity.this,
				com.rendaro.netdoctor.activity.PhotoSelectActivity.class);
		intent.putExtra("single", single);
		// Request 1006 is matched in onActivityResult, which reads the selection from
		// PhotoSelectModel rather than from the returned Intent.
		startActivityForResult(intent, 1006);
	}		

	protected void openCamera() {  
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		// The file name is built from the current time in milliseconds, giving
		// netdoctor_<millis>.jpg in the public DCIM folder.
		cameraImagePath = newCameraFilePath(String.valueOf(System.currentTimeMillis()));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));  
		// The camera writes the full image to cameraImagePath, so the result Intent is not read
		// for request 113.
		startActivityForResult(intent, 113);
	}

	@Override
	protected void onActivityResult(int paramInt1, int paramInt2, final Intent paramIntent) {
		super.onActivityResult(paramInt1, paramInt2, paramIntent);

		// Cancelled or failed results change nothing.
		if (paramInt2 == RESULT_OK) {  
			switch (paramInt1) {
			case 113:  
				LocalPhotoItem item=new  LocalPhotoItem();  
				item.filePath=cameraImagePath;  
				// Asks the media scanner to index the new file so it shows up in the gallery.
				MediaScannerConnection.scanFile(UploadWithPhotoBaseActivity.this, new String[] { item.filePath.toString() }, null, null);      
				this.cameraPhotoCount++;
				if (singleMode) { //if single add result
					singlePhoto=item;
				} else {
					// Inserting at size - 1 keeps the add-button item last.
					photoItems.add(photoItems.size() - 1, item);

					// Remaining slots: with maxSelection 5, two photos and the add item give size
					// 3, so this is 5 - (3 - 1) = 3.
					Constants.MAX_SELECTION = maxSelection - (photoItems.size() - 1);

					// Without an adapter the list is still updated, but onPhotosChanged is not
					// called.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						onPhotosChanged();
					}
				}
				break;
			case 1006:
				ArrayList<LocalPhotoItem> list = PhotoSelectModel.getInstance().getSelectPhotoList();
				Logger.logWarning(""+list.size());

				// In single mode an empty selection falls through to the else branch, which then
				// adds nothing.
				if (singleMode && !list.isEmpty()) { //if single add result
					singlePhoto = list.get(0);
				} else {
					photoItems.addAll(photoItems.size() - 1, list);
					photoCount = photoItems.size() - 1;
					Logger.logWarning("photoCount="+photoCount);

					Constants.MAX_SELECTION = maxSelection - (photoItems.size() - 1);

					if (adapter != null) {
						adapter.notifyDataSetChanged();
						onPhotosChanged();
					}
				}
				break;
			} 
		}  
	}

	/**
	 * When indeterminate is true, any earlier dialog is dismissed and a progress dialog is shown;
	 * dismissDialogs, called from onPause and from the compression task, closes it.
	 */
	protected void sendRequest(String uri,Map<String, Object> map, PathCallback callback, boolean indeterminate) {
		if (indeterminate) {
			dismissDialog();
			progressDialog = new AlertDialog.Builder(this, R.style.DialogTheme).create();
			progressDialog.show();
			progressDialog.setContentView(R.layout.dialog);
		}
		List<PathCallback> callbacks = new ArrayList<PathCallback>();
		// A null callback leaves the list empty, so the request is sent with no callback.
		if(callback!=null)
			callbacks.add(callback);
		BaseRequest baseRequest = new BaseRequest();
		baseRequest.postRequest(uri, map, callbacks);
	}
	
	protected String newCameraFilePath(String name) {  
		return (android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM)).getPath()+File.separator+"netdoctor_"+name+".jpg";
	}
	
	/**
	 * Takes its list as the first varargs element. onPreExecute, onPostExecute and the onCancelled
	 * methods run on the main thread, while doInBackground runs on a worker.
	 */
	public class CompressPhotosTask extends AsyncTask<List<LocalPhotoItem>, Void, Void> {
		@Override
		protected void onPreExecute() {
			compressing=true;
			compressedPaths.clear();

			progressDialog2 = new AlertDialog.Builder(UploadWithPhotoBaseActivity.this, R.style.DialogTheme).create();
			progressDialog2.show();
			progressDialog2.setContentView(R.layout.dialog);
		}

		@Override
		protected Void doInBackground(List<LocalPhotoItem>... lsts) {
			List<LocalPhotoItem> lst = lsts[0];

			for (LocalPhotoItem temp1 : lst) {
				String path = compressPhoto(temp1.filePath);
				// remoteUrl receives the local compressed path, or an empty string when the source
				// was remote or compression failed.
				temp1.remoteUrl = path;    
				// Leaves out failures, which come back as an empty string, and paths already
				// listed.
				if (!TextUtils.isEmpty(path) && !compressedPaths.contains(path)) {
					compressedPaths.add(path);
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			dismissDialogs();		
		}

		@Override
		protected void onCancelled(Void param) {
			dismissDialogs();
		}	

		@Override
		protected void onPostExecute(Void param) {
			compressing=false;
			dismissDialogs();
			// Subclasses receive the shared list itself, which the next run clears.
			onPhotosCompressed(compressedPaths);        
		}
	};


	protected abstract void onPhotosCompressed(List<String> compressedPaths);

	/**
	 * Returns an empty string for empty or http paths and for any decode or save failure, and a
	 * cache file path otherwise. An existing cache file is returned without re-encoding, so
	 * repeated runs over the same photos skip the work.
	 */
	protected String compressPhoto(String originPath) {
		if (TextUtils.isEmpty(originPath) || originPath.startsWith("http")) return ""; 

		String cachedFilePath = ImageCacheFile.getImageCachePath(MyApplication.getAppContext(), originPath);
		File cachedFile = new File(cachedFilePath);
		if ((cachedFile).exists()) {
			return cachedFilePath;
		}

		Uri uri = Uri.fromFile(new File(originPath));
		ImageCompress imageCompress = new ImageCompress();
		ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
		options.uri = uri;
		// Bounds the decoded bitmap to 480 by 480 pixels.
		options.maxWidth = 480;
		options.maxHeight = 480;
		Bitmap bitmap = imageCompress.compress(this, options);

		if (bitmap == null) {
			return "";
		} else {
			boolean saved = BitmapUtils2.saveBitmap(bitmap, cachedFilePath, 200, true);
			// Frees the pixel memory right away, because many photos may be processed in one run.
			if (!bitmap.isRecycled())
			{
				bitmap.recycle();
				System.gc();
			}

			if (saved) {
				return cachedFilePath;
			} else {
				return "";
			}
		}	
	}

	private String iconPath = null;

	/**
	 * The pixel count for 100dp is passed twice; for example, a screen of density 2.0 gives 200.
	 */
	protected void startCrop(Uri fromUri, Uri toUri) {
		Crop.of(fromUri, toUri).asSquare().a((int)dpToPx(100.0F), (int)dpToPx(100.0F)).a(this);
	}

	/**
	 * Overwrites the cropped file with an upright copy, then marks its EXIF orientation as normal
	 * so the rotation is not applied twice. Any exception is logged and leaves iconPath as it was,
	 * so uploadIcon keeps the earlier icon or none.
	 */
	protected void handleCropResult(int resultCode, Intent result, ImageView userIcon) {
		if (resultCode == RESULT_OK) {
			Uri resultUri = Crop.a(result);

			String path = resultUri.getPath();
			try {
				ExifInterface exifReader = new ExifInterface(resultUri.getPath());
				Bitmap bitmap = correctOrientation(resultUri, exifReader);

				FileOutputStream out = new FileOutputStream(new File(path));
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				} finally {
					out.close();
				}

				exifReader.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
				exifReader.saveAttributes();

				userIcon.setImageBitmap(bitmap);

				iconPath = path;
			} catch (Exception e) {
				Logger.logWarningWithTag(TAG2, e.toString());
			}

		} else if (resultCode == 404) {
			String msg = Crop.b(result).getMessage();
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * When the file is missing, the callback gets null at once and nothing is sent.
	 */
	protected void uploadImage(String filePath, PathCallback callback) {
		File file = new File(filePath);
		if (!file.exists()) {
			Logger.logWarningWithTag(TAG2, filePath + " is not exist.");
			callback.onResponse(null);
			return;
		}
		Map<String , Object> params = new HashMap<String, Object>();
		params.put("userfile0",file);
		sendRequest("/api/doctor_retinue/uploadDoctorImg",params,callback,false);
	}

	/**
	 * Depends on an earlier successful handleCropResult. Without one, or if the file has been
	 * deleted since, the callback gets null.
	 */
	protected void uploadIcon(PathCallback callback) {
		if (TextUtils.isEmpty(iconPath)) {
			callback.onResponse(null);
			return;
		}

		File file = new File(iconPath);
		if (!file.exists()) {
			Logger.logWarningWithTag(TAG2, iconPath + " is not exist.");
			callback.onResponse(null);
			return;
		}
		Map<String , Object> params = new HashMap<String, Object>();
		params.put("userfile0",file);
		sendRequest("/api/doctor_retinue/uploadDoctorIcon",params,callback,false);
	}

 // 用于修正图片旋转角度
	private Bitmap correctOrientation(Uri uri, ExifInterface exifReader) throws IOException {
		Matrix matrix = new Matrix();
		Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
		int rotation = -1;
		// A missing orientation tag defaults to 1 (normal). Only the three plain rotations are
		// handled; every other value, including mirrored ones, leaves the bitmap as decoded, with
		// -1 meaning no rotation.
		int orient = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
		switch(orient) {
		case ExifInterface.ORIENTATION_NORMAL: 
			rotation = -1;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotation = 270;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotation = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotation = 90;
			break;
		default:
			rotation = -1;
			break;
		}
		if (rotation != -1) {
			matrix.postRotate(rotation);
			Bitmap srcBitmap = bitmap;
			// The rotated copy replaces the original, whose memory is released; for example,
			// ORIENTATION_ROTATE_90 turns a 400x300 image into 300x400.
			bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
			srcBitmap.recycle();
		}
		return bitmap;
	}

	private float dpToPx(float dp) {
		Resources resources = this.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * metrics.density;
	}

	/**
	 * Affects later recomputations of Constants.MAX_SELECTION; onCreate reads the value only once.
	 */
	public void setMaxSelection(int value) {
		this.maxSelection = value;
	}
}
