/*
 * Holds an update check result: a status code, the version, a message and a download URL.
 */
package com.rendaro.netdoctor.data;

/**
 * 版本更新信息. updatestatus: 0 无需提示, 1 可选更新, 2 强制更新.
 */
public class VersionMessage {

    /**
     * An int, so a missing value reads as 0, the no-prompt case.
     */
    private int updatestatus;
    private String version;
    private String msg;
    private String url;

    public int getUpdatestatus() {
        return updatestatus;
    }

    public String getVersion() {
        return version;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }
}
