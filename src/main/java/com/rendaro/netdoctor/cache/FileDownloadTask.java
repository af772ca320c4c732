/*
 * Downloads one URL to a local path with xUtils and passes every download event first to a primary
 * callback, then to each extra listener in list order. The task owns its listener list: the
 * constructor copies the given list, addCallback appends to it and setCallback replaces it. The
 * event handlers read the list when each event fires, so listeners changed after start still get
 * later events.
 */
package com.rendaro.netdoctor.cache;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 文件下载任务
 */
public class FileDownloadTask {

    private final List<RequestCallBack> listeners = new ArrayList<RequestCallBack>();

    /**
     * Called before the listeners on every event with no null check, so it must be non-null for
     * start to run without error.
     */
    private RequestCallBack primaryCallback = null;

    private String url = null;

    private String savePath = null;

    public FileDownloadTask(String url, String savePath, RequestCallBack primaryCallback, List<RequestCallBack> listeners) {
        this.url = url;
        this.savePath = savePath;
        this.primaryCallback = primaryCallback;
        if (listeners != null && !listeners.isEmpty()) {
            this.listeners.addAll(listeners);
        }
    }

    public void addCallback(RequestCallBack callback) {
        if (callback != null) {
            listeners.add(callback);
        }
    }

    /**
     * Replaces all extra listeners with this one; the primary callback stays, and a null argument
     * changes nothing.
     */
    public void setCallback(RequestCallBack callback) {
        if (callback != null) {
            listeners.clear();
            listeners.add(callback);
        }
    }

    /**
     * Each call starts a new download with its own HttpUtils.
     */
    public void start() {
        HttpUtils http = new HttpUtils();
        http.download(url, savePath, new RequestCallBack<File>() {

            @Override
            public void onCancelled() {
                primaryCallback.onCancelled();
                for (RequestCallBack cb : listeners) {
                    cb.onCancelled();
                }
            }

            @Override
            public void onStart() {
                primaryCallback.onStart();

                for (RequestCallBack cb : listeners) {
                    cb.onStart();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                primaryCallback.onLoading(total, current, isUploading);
                for (RequestCallBack cb : listeners) {
                    cb.onLoading(total, current, isUploading);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                primaryCallback.onSuccess(responseInfo);
                for (RequestCallBack cb : listeners) {
                    cb.onSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException errors, String s) {
                primaryCallback.onFailure(errors, s);
                for (RequestCallBack cb : listeners) {
                    cb.onFailure(errors, s);
                }
            }
        });
    }

    @Override
    public String toString() {
        return url;
    }
}
