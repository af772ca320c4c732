package com.rendaro.netdoctor.helper;

/**
 * Paths of the app's own files in its directory on external storage.
 */
public class FilePaths {

    /** The file of that name in the app directory ("" prefix when storage isn't writable). */
    public static String getPath(String name) {
        return StoragePaths.getAppDir() + name;
    }
}
