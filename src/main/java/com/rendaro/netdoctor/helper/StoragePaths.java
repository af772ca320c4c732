/*
 * Builds directory and file paths for app data, pictures and caches, creating missing directories
 * as a side effect. The storage root comes from getExternalRoot, which prefers the default
 * external storage and falls back to mount points parsed from /etc/vold.fstab. getAppDir,
 * getPicturesDir and newPhotoPath build on that root and return an empty path when no writable
 * root exists, while getCacheDir picks the app's external or internal cache directory instead.
 */
package com.rendaro.netdoctor.helper;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.rendaro.netdoctor.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Provides path helper.
 */
public class StoragePaths {

    private static String picturesDirName = "exampleco_netdoctor";

    private static String appDirName = "/.exampleco/netdoctor/";

    /**
     * 得到App文件保存跟目录。
     */
    public static String getAppDir() {

        String externalRoot = getExternalRoot();

        String appDirFullPath = "";

        // Directories are created only under a writable root; otherwise "" is returned and nothing
        // on disk is touched.
        if (!TextUtils.isEmpty(externalRoot)
                && new File(externalRoot).canWrite()) {

            appDirFullPath = externalRoot + appDirName;

            File appDirFile = new File(appDirFullPath);

            if (!appDirFile.exists()) {
                appDirFile.mkdirs();

            } else if (appDirFile.isFile()) {
                appDirFile.delete();

                appDirFile.mkdirs();
            }
        }

        return appDirFullPath;
    }

    public static String getPicturesDir() {

        String externalRoot = getExternalRoot();

        String picturesDirFullName = "";

        if (!TextUtils.isEmpty(externalRoot)
                && new File(externalRoot).canWrite()) {

            // Example: root /storage/emulated/0 gives /storage/emulated/0/Pictures/ followed by
            // picturesDirName and a trailing separator.
            picturesDirFullName = externalRoot + File.separator
                    + Environment.DIRECTORY_PICTURES + File.separator
                    + picturesDirName + File.separator;

            File picturesDir = new File(picturesDirFullName);

            if (!picturesDir.exists()) {
                picturesDir.mkdirs();
            }
        }

        return picturesDirFullName;
    }

    public static String newPhotoPath() {
        Date date = new Date();
        // Locale.US keeps the digits ASCII whatever the device locale; names have one-second
        // resolution, so two calls in the same second return the same path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        String dateString = dateFormat.format(date);
        String photoFullName = getPicturesDir() + "netdoctor_" + dateString + ".jpg";

        return photoFullName;
    }


    public static String getExternalRoot() {

        String rootPoint = null;

        //首先尝试默认的外部存储目录。
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            File file = Environment.getExternalStorageDirectory();

            // This path is returned without a trailing separator, while a mount-point root found
            // below gets one.
            if (file.exists() && file.canWrite()) {

                return file.getAbsolutePath();
            }
        }

        //有的设备可能有多个外存，遍历查找。
        ArrayList<String> mountList = readMountPoints();

        // readMountPoints gives null when vold.fstab is absent or cannot be opened, and an empty
        // list when it has no dev_mount lines.
        if (mountList == null || mountList.isEmpty()) {
            return null;
        }

        String firstMountPoint = null;
        // The first mount that passes every check wins.
        for (String point : mountList) {

            File directory = new File(point);

            if (directory.exists() && directory.isDirectory() && directory.canWrite()) {

                firstMountPoint = directory.getAbsolutePath();

                //排除只读文件系统，尝试新建目录。
                File mkPathTest = new File(firstMountPoint, "test_" + System.currentTimeMillis());

                // If the test directory cannot be created the candidate is reset and the loop
                // tries the next mount; a created test directory is removed again.
                if (mkPathTest.mkdirs()) {

                    mkPathTest.delete();

                    break;

                } else {
                    firstMountPoint = null;
                }
            }
        }

        // Still null here when no mount point passed every check, so null is returned.
        if (firstMountPoint != null) {

            rootPoint = new File(firstMountPoint).getAbsolutePath();

            if (!rootPoint.endsWith(File.separator)) {
                rootPoint += File.separator;
            }
        }

        return rootPoint;
    }

    private static ArrayList<String> readMountPoints() {

        // Without this file no extra mount points can be listed, so null is returned.
        if (!new File("/etc/vold.fstab").exists()) {
            return null;
        }

        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new FileReader("/etc/vold.fstab"));
        } catch (FileNotFoundException e) {
            Logger.logWarningWithTag("StorageHelper", e.getMessage());
            return null;
        }

        ArrayList<String> mounts = new ArrayList<>();

        try {
            String line;

            while ((line = bufferedReader.readLine()) != null) {

                if (line.startsWith("dev_mount")) {
                    // vold.fstab lines read "dev_mount label mount_point ...", so the third
                    // whitespace-separated field is the mount point.
                    String[] fields = line.split("\\s+");
                    // Lines with fewer than three fields are skipped. Example: "dev_mount sdcard
                    // /mnt/sdcard auto" adds /mnt/sdcard.
                    if (fields.length > 2) {
                        mounts.add(fields[2]);
                    }
                }
            }

        } catch (IOException e) {
            // A read error keeps the mount points collected so far and returns them.
            Logger.logWarningWithTag("StorageHelper", e.getMessage());

        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                Logger.logWarningWithTag("StorageHelper", e.getMessage());
            }
        }

        return mounts;
    }

    public static String getImageCacheDir(Context context) {

        return getCacheDir(context, "images");
    }

    public static String getCacheDir(Context context, String dirName) {

        String cachePath;
        // The external cache is used when storage is mounted or not removable. The internal cache
        // is used otherwise, or when the external cache is unavailable.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {

            // getExternalCacheDir can return null when external storage is not available, so the
            // internal cache is the fallback.
            if (context.getExternalCacheDir() != null) {

                cachePath = context.getExternalCacheDir().getPath();

            } else {
                cachePath = context.getCacheDir().getPath();
            }

        } else {
            cachePath = context.getCacheDir().getPath();
        }

        // Example: dirName "images" under cache directory C gives C/images/, always ending in a
        // separator.
        String fullPath = cachePath + File.separator + dirName + File.separator;

        File fullPathFile = new File(fullPath);

        if (!fullPathFile.exists()) {
            fullPathFile.mkdirs();
        }

        return fullPath;
    }
}
