/*
 * Holds the audio-video SDK instance and builds the identity and room data it needs, taking the
 * local user from the doctor id stored in AppPrefs. Doctor and patient ids get different prefixes,
 * so both can share one identifier space in authentication and room setup.
 */
package com.rendaro.netdoctor.helper;

import android.text.TextUtils;

import com.rendaro.avsdk.data.RoomInfo;
import com.rendaro.avsdk.sdk.HJAVSDK;
import com.rendaro.avsdk.thirdpartsdk.qav.QavAuthInfo;
import com.rendaro.avsdk.thirdpartsdk.qav.QavsdkControl;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.cache.ServerConfig;

public class AvSdkHelper {

    /**
     * getSdk creates this once, setting the server host, turning logging off and initializing it
     * with the application context, and then returns the same instance.
     */
    private static HJAVSDK sdk;

    /**
     * 取SDK单例.
     */
    public static HJAVSDK getSdk() {
        if (sdk == null) {
            sdk = new QavsdkControl();
            sdk.setServerHost(ServerConfig.loadVideoServerOverride());
            sdk.enableLog(false);
            sdk.init(MyApplication.getAppContext());
        }
        return sdk;
    }

    // 生成医生身份标识
    private static String doctorIdentifier(String doctorId) {
        // An empty id maps to an empty identifier rather than a bare prefix; for example, "42"
        // becomes "d_42".
        return TextUtils.isEmpty(doctorId) ? "" : "d_" + doctorId;
    }

    // 生成病人身份标识
    private static String patientIdentifier(String patientId) {
        return TextUtils.isEmpty(patientId) ? "" : "p_" + patientId;
    }

    /**
     * 创建鉴权实例.
     */
    public static QavAuthInfo getAuthInfo() {

        int mAppId = 0; // 替换为实际的 AppId
        String mAccountType = "YOUR_ACCOUNT_TYPE";

        // The identifier is the prefixed doctor id, or empty when no doctor id is stored.
        String mIdentifier = AppPrefs.getPrefs().getString("ey_user_doctorid", "");
        mIdentifier = doctorIdentifier(mIdentifier);

        QavAuthInfo authInfo = new QavAuthInfo();
        authInfo.setIdentifier(mIdentifier);
        authInfo.setAppId(mAppId);
        authInfo.setAccountType(mAccountType);
        return authInfo;
    }

    public static RoomInfo createRoomInfo(boolean fromDoctor, String patientId) {
        return createRoomInfo(fromDoctor, patientId, "");
    }

    public static RoomInfo createRoomInfo(boolean fromDoctor, String patientId, String avideoId) {
        RoomInfo roomInfo = new RoomInfo();

        //当前的登录用户，医生
        String doctorId = AppPrefs.getPrefs().getString("ey_user_doctorid", "");

        // Without both ids the room info comes back with no fields set. Otherwise selfId is always
        // the doctor and fromDoctor only decides the direction: with doctor 7 and patient 9, a
        // call from the patient gives from p_9 and to d_7.
        if (!TextUtils.isEmpty(doctorId) && !TextUtils.isEmpty(patientId)) {
            roomInfo.setAvideoId(avideoId);
            roomInfo.setSelfId((doctorIdentifier(doctorId)));
            if (fromDoctor) {
                roomInfo.setFromId(doctorIdentifier(doctorId));
                roomInfo.setToId(patientIdentifier(patientId));
            } else {
                roomInfo.setFromId(patientIdentifier(patientId));
                roomInfo.setToId(doctorIdentifier(doctorId));
            }
        }
        return roomInfo;
    }

}
