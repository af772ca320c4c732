package com.rendaro.netdoctor.helper;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.cache.FileDownloadTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Files of the voice messages, in the app's "audio" cache directory: new recordings, and the
 * local copy of each message's URL (a sent recording is renamed to it, a received one is
 * downloaded to it once).
 */
public class AudioFileHelper {

	/** Downloads running, by URL; they run and report on the main thread. */
	private static final Map<String, FileDownloadTask> downloads = new HashMap<String, FileDownloadTask>();

	/**
	 * A new file path for a recording with the given extension, named by the time.
	 */
	public static String newFilePath(String ext) {
		return StoragePaths.getCacheDir(MyApplication.getAppContext(), "audio")
				+ System.currentTimeMillis() + "." + ext;
	}

	/**
	 * The local copy of the audio at url ("amr" when the URL names no extension).
	 */
	public static String getAudioFilePath(String url) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(url);
		if (TextUtils.isEmpty(ext)) {
			ext = "amr";
		}
		return StoragePaths.getCacheDir(MyApplication.getAppContext(), "audio")
				+ url.hashCode() + "." + ext;
	}

	/**
	 * Hands the listener the local copy of url, downloading it first when it is not there yet.
	 * While the same URL is already downloading, the listener joins that download; with
	 * replaceListener it takes the place of the listeners that joined before, so a message tapped
	 * twice plays once.
	 */
	public static void download(final String url, final AudioDownloadListener listener, boolean replaceListener) {
		final File file = new File(getAudioFilePath(url));
		if (file.exists()) {
			listener.onDownloadSuccess(file);
			return;
		}
		RequestCallBack<File> callback = new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				listener.onDownloadSuccess(file);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.onDownloadFailed(error, url);
			}
		};
		FileDownloadTask running = downloads.get(url);
		if (running != null) {
			if (replaceListener) {
				running.setCallback(callback);
			} else {
				running.addCallback(callback);
			}
			return;
		}
		FileDownloadTask task = new FileDownloadTask(url, file.getAbsolutePath(), new RequestCallBack<File>() {
			@Override
			public void onCancelled() {
				downloads.remove(url);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				downloads.remove(url);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				downloads.remove(url);
			}
		}, null);
		task.addCallback(callback);
		downloads.put(url, task);
		task.start();
	}

	public interface AudioDownloadListener {
		void onDownloadSuccess(File file);

		void onDownloadFailed(HttpException error, String url);
	}
}
