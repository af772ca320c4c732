/*
 * Builds request URLs from a static server host and a fixed list of API paths that use https. A
 * properties file on external storage can replace the host or supply a video server address.
 * serverHost is shared mutable state, and buildUrl uses whatever value is current, so
 * loadServerOverride must run before URLs are built for the override to take effect. Both loaders
 * show a toast with any non-empty value they read and log read errors under the tag "Protocol".
 */
package com.rendaro.netdoctor.cache;

import android.text.TextUtils;
import android.widget.Toast;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ServerConfig {
    private static final List<String> apiPaths = new ArrayList<>();
    private static String serverHost = "api.clinicapp.example";

    // Paths that are requested over https; all others use http.
    static {
        apiPaths.add("/api/user_passport/login");
        apiPaths.add("/api/partner_clinic/getSectionList");
        apiPaths.add("/api/partner_clinic/getRegistrationList");
        apiPaths.add("/api/partner_clinic/getIllnessList");
        apiPaths.add("/api/partner_clinic/getPatientInfoBefore");
        apiPaths.add("/api/partner_clinic/saveEMR");
        apiPaths.add("/api/partner_clinic/getEMR");
        apiPaths.add("/api/common/uploadImages");
        apiPaths.add("/api/partner_clinic/getPatientInfo");
        apiPaths.add("/api/partner_clinic/savePrescribe");
        apiPaths.add("/api/partner_clinic/getDrugStoreList");
        apiPaths.add("/api/partner_clinic/getDrugLists");
        apiPaths.add("/api/partner_clinic/getRapidConsultList");
        apiPaths.add("/api/consult/getConsultList");
        apiPaths.add("/api/partner_clinic/getJianchaList");
        apiPaths.add("/api/partner_clinic/getHuayanList");
        apiPaths.add("/api/partner_clinic/getEMRList");
        apiPaths.add("/api/partner_clinic/getPrescriptionList");
    }

    // Replaces the server host with "d_server" from a properties file on external storage, if present.
    public static void loadServerOverride() {
        File file = new File("/sdcard/configtest.txt");
        // A missing file leaves the built-in host unchanged and logs nothing.
        if (!file.exists()) {
            return;
        }
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
            Properties properties = new Properties();
            properties.load(fileReader);
            String property = properties.getProperty("d_server", "");
            // An empty or absent d_server key also leaves serverHost as it is.
            if (!TextUtils.isEmpty(property)) {
                serverHost = property;
                Toast.makeText(MyApplication.getAppContext(), "~~~现在使用的服务器地址是: " + serverHost + "~~~", Toast.LENGTH_SHORT).show();
            }
        } catch (FileNotFoundException e3) {
            Logger.logWarningWithTag("Protocol", e3.toString());
        } catch (IOException e5) {
            Logger.logWarningWithTag("Protocol", e5.toString());
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    Logger.logWarningWithTag("Protocol", e.toString());
                }
            }
        }
    }

    /**
     * Returns the avideo_server value, or "" when the key is absent or the file can't be read, and
     * stores nothing. There is no existence check, so a missing file raises FileNotFoundException,
     * which the IOException catch handles.
     */
    public static String loadVideoServerOverride() {
        File file = new File("/sdcard/configtest.txt");
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
            Properties properties = new Properties();
            properties.load(fileReader);
            String property = properties.getProperty("avideo_server", "");
            if (TextUtils.isEmpty(property)) {
                property = "";
                return property;
            }
            Toast.makeText(MyApplication.getAppContext(), "~~~现在使用的视频服务器地址是: \n" + property + "~~~", Toast.LENGTH_SHORT).show();
            return property;
        } catch (IOException e3) {
            Logger.logWarningWithTag("Protocol", e3.toString());
            return "";
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e5) {
                    Logger.logWarningWithTag("Protocol", e5.toString());
                }
            }
        }
    }

    public static String buildUrl(String path) {
        if (serverHost.startsWith("http://")) {
            return serverHost + path;
        }
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Paths must start with a slash; empty or relative paths give "".
        if (!path.startsWith("/")) {
            return "";
        }
        if (apiPaths.contains(path)) {
            return "https://" + serverHost + path;
        }
        return "http://" + serverHost + path;
    }
}
