/*
 * Holds the API host and the relative endpoint paths that BaseRequest joins to it; SERVER_HOST is
 * non-final, so the host can be replaced at runtime.
 */
package com.rendaro.avsdk.net;

public class Protocol {

    public static String SERVER_HOST = "http://avideoapi.example";
    public static final String GET_QAV_SIG = "/api/avideo/getQAVSig";
    public static final String CREATE_AVIDEO = "/api/avideo/createAvideo";
    public static final String HEART_BREAK = "/api/avideo/heartbreak";
    public static final String SAVE_AVIDEO_CALL = "/api/avideo/saveAvideoCall";
    public static final String IS_AVIDEO_VALID = "/api/avideo/isAvideoValid";


}
