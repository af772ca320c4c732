package com.rendaro.netdoctor.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 文件下载任务
 */
public class FileDownloadTask {

    /**
     * Notified after primaryCallback, in insertion order, for every event.
     */
    private final List<com.c.a.c.a.d> listeners = new ArrayList<com.c.a.c.a.d>();

    private com.c.a.c.a.d primaryCallback = null;

    private String url = null;

    private String savePath = null;

    public FileDownloadTask(String url, String savePath, com.c.a.c.a.d primaryCallback, List<com.c.a.c.a.d> listeners) {
        this.url = url;
        this.savePath = savePath;
        this.primaryCallback = primaryCallback;
        // The given list is copied, so later changes to it do not affect this task.
        if (listeners != null && !listeners.isEmpty()) {
            this.listeners.addAll(listeners);
        }
    }

    /**
     * Null is ignored. Adding the same callback twice notifies it twice.
     */
    public void addCallback(com.c.a.c.a.d callback) {
        if (callback != null) {
            listeners.add(callback);
        }
    }

    /**
     * Replaces every extra listener but never primaryCallback. A null argument leaves the list
     * unchanged.
     */
    public void setCallback(com.c.a.c.a.d callback) {
        if (callback != null) {
            listeners.clear();
            listeners.add(callback);
        }
    }

    /**
     * start calls primaryCallback with no null check, so it must be set. The listener list is read
     * at each event, so callbacks added after start still get later events.
     */
    public void start() {
        com.c.a.a_2 http = new com.c.a.a_2();
        http.a(url, savePath, new com.c.a.c.a.d<File>() {

            @Override
            public void onCancelled() {
                primaryCallback.onCancelled();
                for (com.c.a.c.a.d cb : listeners) {
                    cb.onCancelled();
                }
            }

            @Override
            public void onStart() {
                primaryCallback.onStart();

                for (com.c.a.c.a.d cb : listeners) {
                    cb.onStart();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                primaryCallback.onLoading(total, current, isUploading);
                for (com.c.a.c.a.d cb : listeners) {
                    cb.onLoading(total, current, isUploading);
                }
            }

            @Override
            public void onSuccess(com.c.a.c.d<File> responseInfo) {
                primaryCallback.onSuccess(responseInfo);
                for (com.c.a.c.a.d cb : listeners) {
                    cb.onSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(com.c.a.b.b errors, String s) {
                primaryCallback.onFailure(errors, s);
                for (com.c.a.c.a.d cb : listeners) {
                    cb.onFailure(errors, s);
                }
            }
        });
    }

    @Override
    public String toString() {
        // Tasks are identified by URL only, so two tasks for the same URL print alike.
        return url;
    }
}
