/*
 * Wraps an Android Uri built from a path string and returns empty values in place of empty or null
 * ones, so scheme, host, segments and query parameters come back as "" or an empty list.
 */
package com.rendaro.netdoctor.data;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UriBean {

    private Uri uri;

    /**
     * Private, so outside code must go through parse; a null or empty path becomes Uri.EMPTY.
     */
    private UriBean(String path) {
        if (TextUtils.isEmpty(path)) {
            this.uri = Uri.EMPTY;
        } else {
            this.uri = Uri.parse(path);
        }
    }

    public String getScheme() {
        return TextUtils.isEmpty(uri.getScheme()) ? "" : uri.getScheme();
    }

    public String getHost() {
        return TextUtils.isEmpty(uri.getHost()) ? "" : uri.getHost();
    }

    public List<String> getPathSegments() {
        return uri.getPathSegments() == null ? new ArrayList<String>() : uri.getPathSegments();
    }

    public String getQueryParameter(String key) {
        return TextUtils.isEmpty(uri.getQueryParameter(key)) ? "" : uri.getQueryParameter(key);
    }

    public static UriBean parse(String path) {
        return new UriBean(path);
    }
}
