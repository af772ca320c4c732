/*
 * Holds the login credentials for the Tencent AV SDK. QavsdkControl.enterRoom sends this
 * identifier to the server, copies the usersig from the reply into this same object and then logs
 * in with it. The server reply is also parsed into this class, but only its usersig is read.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import com.rendaro.avsdk.data.AuthInfo;

/**
 * 腾讯音视频的鉴权信息；usersig 由视频服务器按 identifier 签发
 */
public class QavAuthInfo extends AuthInfo {

    private int appId;
    private String accountType;
    private String identifier;
    private String usersig;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getUsersig() {
        return usersig;
    }

    public void setUsersig(String usersig) {
        this.usersig = usersig;
    }
}
