// Stand-in for the HTTP client's RequestCallBack (xUtils 2 style). The client calls it on the main
// thread: onStart, onLoading while a download runs, then onSuccess or onFailure.
package com.c.a.c.a;

import com.c.a.b.b;

public abstract class d<T> {

    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(com.c.a.c.d<T> responseInfo);

    public abstract void onFailure(b error, String msg);
}
