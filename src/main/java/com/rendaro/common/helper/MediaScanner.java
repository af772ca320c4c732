/*
 * Asks the Android media scanner to index a file or a whole directory tree. A single readable file
 * is handled with one scan broadcast; a directory gets its own MediaScanner instance whose
 * connection, once established, queues every file below it and disconnects after the queued scans
 * report completion.
 */
package com.rendaro.common.helper;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * 扫描媒体库帮助类
 */
public class MediaScanner {

    private MediaScanner(Context context) {
        ScanClient scanClient = new ScanClient();
        connection = new MediaScannerConnection(context, scanClient);
    }

    /**
     * Field initializers run before the constructor body in Java, so these defaults are set even
     * though they are declared after the constructor.
     */
    private File pendingFile = null;
    private int scansLeft = 0;
    private final MediaScannerConnection connection;

    /**
     * 扫描指定文件或目录
     */
    public static void scanPath(Context context, File pendingFile) {
        // Null, missing or unreadable paths are ignored without any notice.
        if (pendingFile == null || !pendingFile.exists() || !pendingFile.canRead()) {
            return;
        }
        if (pendingFile.isFile()) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(pendingFile);
            scanIntent.setData(contentUri);
            context.sendBroadcast(scanIntent);
        } else {
            MediaScanner scanner = new MediaScanner(context);
            scanner.startScan(pendingFile);
        }
    }

    private void startScan(File pendingFile) {
        this.pendingFile = pendingFile;
        connection.connect();
    }

    private class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        @Override
        public synchronized void onMediaScannerConnected() {
            // startScan sets pendingFile before calling connect(), so the path is in place when
            // this callback arrives.
            if (pendingFile != null && pendingFile.exists()) {
                scanRecursively(pendingFile);
            }
        }

        /**
         * Each queued file adds one to scansLeft; a directory whose listing returns null, such as
         * an unreadable one, is skipped.
         */
        private void scanRecursively(File file) {
            if (file.isFile()) {
                scansLeft++;
                connection.scanFile(file.getAbsolutePath(), null);
            } else if (file.listFiles() != null) {
                for (File child : file.listFiles()) {
                    scanRecursively(child);
                }
            }
        }

        // Synchronized with onMediaScannerConnected, so that no completion is counted before
        // every file under the directory has been queued.
        @Override
        public synchronized void onScanCompleted(String path, Uri uri) {
            // Each completion lowers the count, and the connection is closed once it reaches zero;
            // with three queued files it closes on the third callback.
            if (--scansLeft <= 0) {
                connection.disconnect();
            }
        }
    }

}
