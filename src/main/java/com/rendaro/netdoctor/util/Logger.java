/*
 * Every method has an empty body, so logging calls from the rest of the app produce no output
 * whatever their tag or message.
 */
package com.rendaro.netdoctor.util;

public class Logger {

    public static void logDebug(String tag, String msg) {
    }

    public static void logInfo(String msg) {
    }

    public static void logWarning(String msg) {
    }

    public static void logError(String msg) {
    }

    public static void logWarningWithTag(String tag, String msg) {
    }

    public static void logException(String msg, Exception e) {
    }

}
