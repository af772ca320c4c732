/*
 * Maps an image URL to a file in the image cache directory, named by the URL's hashCode plus its
 * extension (jpg by default), so the same URL always yields the same path.
 */
package com.rendaro.netdoctor.helper;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class ImageCacheFile {

    public static String getImageCachePath(Context context,String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(ext)) {
            ext = "jpg";
        }
        String name = url.hashCode() + "." + ext;

        return StoragePaths.getImageCacheDir(context) + name ;
    }
}
