/*
 * Turns a message's jump type and jump value into an Intent for the screen it points at. It
 * returns null when the type is empty or unknown, or when a needed value is missing or unusable.
 * buildIntentByJumpType dispatches on the jump type string to one small factory per screen. Detail
 * screens need a non-empty value, which they pass as an extra under a key specific to that screen,
 * while list and settings screens ignore the value. buildIntent wraps this for a MyMessage and
 * marks the result with needUpdateMsg, and isRoutable reuses buildIntent with the application
 * context only to test whether a message leads anywhere.
 */
package com.rendaro.netdoctor.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.activity.ConsultationDetailActivity;
import com.rendaro.netdoctor.activity.DoctorSettingActivity;
import com.rendaro.netdoctor.activity.InterrogationDetailActivity;
import com.rendaro.netdoctor.activity.InterrogationListActivity;
import com.rendaro.netdoctor.activity.PendingRetinueListActivity;
import com.rendaro.netdoctor.activity.RapidConsultDetailActivity;
import com.rendaro.netdoctor.activity.VideoInterrogationListActivity;
import com.rendaro.netdoctor.activity.WebViewActivity;
import com.rendaro.netdoctor.activity.WithDrawListActivity;
import com.rendaro.netdoctor.activity.consult.VideoConsultActivity;
import com.rendaro.netdoctor.data.MyMessage;

public class IntentRouter {

    /**
     * Builds a whole Intent and discards it just to test for null. Returns false for a null
     * message, an empty jump type, a type the switch does not map, or a value that type's factory
     * rejects.
     */
    public static boolean isRoutable(MyMessage message) {
        return message != null
                && buildIntent(MyApplication.getAppContext(), message) != null;
    }

    public static Intent buildIntent(Context context, MyMessage msg) {
        Intent intent = null;
        if (msg != null && !TextUtils.isEmpty(msg.getJumpType())) {
            intent = buildIntentByJumpType(context, msg.getJumpType(), msg.getJumpValue());
            if (intent != null) {
                // This extra is set only on Intents built from a message, not on those built
                // directly through buildIntentByJumpType.
                intent.putExtra("needUpdateMsg", true);
            }
        }
        return intent;
    }

    public static Intent buildIntentByJumpType(Context context, String jumpType, String jumpValue) {
        Intent intent = null;
        if (TextUtils.isEmpty(jumpType)) {
            return intent;
        }
        // Unmatched types fall through with intent still null. Example: "regnoDetail" with value
        // "42" gives a VideoConsultActivity Intent carrying regnoId "42"; "regnoDetail" with an
        // empty value gives null.
        switch (jumpType) {
            case "interrogationList":
                intent = interrogationListIntent(context);
                break;
            case "interrogationDetail":
            // Both types open the same detail screen with the same extra.
            case "teamInterrogationDetail":
                intent = interrogationDetailIntent(context, jumpValue);
                break;
            case "consultDetail":
                intent = consultDetailIntent(context, jumpValue);
                break;
            case "regnoList":
                intent = videoInterrogationListIntent(context);
                break;
            case "regnoDetail":
                intent = regnoDetailIntent(context, jumpValue);
                break;
            case "rapidConsultDetail":
                intent = rapidConsultDetailIntent(context, jumpValue);
                break;
            case "retinueList":
                intent = retinueListIntent(context);
                break;
            case "articleDetail":
                intent = articleDetailIntent(context, jumpValue);
                break;
            case "web":
                intent = webIntent(context, jumpValue);
                break;
            // This detail type opens the withdrawal list screen, and the value is not used.
            case "withdrawDetail":
                intent = withdrawListIntent(context);
                break;
            case "serviceSetup":
                intent = doctorSettingIntent(context);
                break;
        }
        return intent;
    }

    private static Intent interrogationListIntent(Context context) {
        return new Intent(context, InterrogationListActivity.class);
    }

    private static Intent interrogationDetailIntent(Context context, String jumpValue) {
        Intent intent = null;
        if (!TextUtils.isEmpty(jumpValue)) {
            intent = new Intent(context, InterrogationDetailActivity.class);
            intent.putExtra("interrogationId", jumpValue);
        }
        return intent;
    }

    private static Intent consultDetailIntent(Context context, String jumpValue) {
        Intent intent = null;
        if (!TextUtils.isEmpty(jumpValue)) {
            intent = new Intent(context, ConsultationDetailActivity.class);
            intent.putExtra("consultationId", jumpValue);
        }
        return intent;
    }

    private static Intent videoInterrogationListIntent(Context context) {
        return new Intent(context, VideoInterrogationListActivity.class);
    }

    private static Intent regnoDetailIntent(Context context, String jumpValue) {
        Intent intent = null;
        if (!TextUtils.isEmpty(jumpValue)) {
            intent = new Intent(context, VideoConsultActivity.class);
            intent.putExtra("regnoId", jumpValue);
        }
        return intent;
    }

    private static Intent rapidConsultDetailIntent(Context context, String jumpValue) {
        Intent intent = null;
        if (!TextUtils.isEmpty(jumpValue)) {
            intent = new Intent(context, RapidConsultDetailActivity.class);
            intent.putExtra("bizId", jumpValue);
        }
        return intent;
    }

    private static Intent retinueListIntent(Context context) {
        return new Intent(context, PendingRetinueListActivity.class);
    }

    /**
     * Returns null whatever the value is, so "articleDetail" messages never produce an Intent and
     * isRoutable is false for them.
     */
    private static Intent articleDetailIntent(Context context, String jumpValue) {
        if (!TextUtils.isEmpty(jumpValue)) {
            // 暂未实现
        }
        return null;
    }

    private static Intent webIntent(Context context, String jumpValue) {
        Intent intent = null;
        // Only values beginning with "http" are accepted; startsWith also lets "https" through.
        if (!TextUtils.isEmpty(jumpValue) && jumpValue.startsWith("http")) {
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", jumpValue);
            // The from code and the fixed title travel with the url to WebViewActivity.
            intent.putExtra("from", 1007);
            intent.putExtra("title", "消息详情");
        }
        return intent;
    }

    private static Intent withdrawListIntent(Context context) {
        return new Intent(context, WithDrawListActivity.class);
    }

    private static Intent doctorSettingIntent(Context context) {
        return new Intent(context, DoctorSettingActivity.class);
    }
}
