/*
 * Turns a broadcast built by buildIntent into an activity launch. onReceive acts only on type 1000
 * when it carries a NextIntent. startTargetActivity then picks the destination. When the login
 * check passes and DoctorHomeActivity is open, IntentRouter maps the jump type and value to an
 * intent. In every other case DoctorHomeActivity starts with the jump packed as the "nextIntent"
 * extra and "from" set to 100.
 */
package com.rendaro.netdoctor.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.activity.BaseActivity;
import com.rendaro.netdoctor.activity.DoctorHomeActivity;
import com.rendaro.netdoctor.data.NextIntent;
import com.rendaro.netdoctor.helper.IntentRouter;
import com.rendaro.netdoctor.util.CommonUtil;

public class MainReceiver extends BroadcastReceiver {

    /**
     * The mode becomes the "type" extra that onReceive switches on, and only 1000 leads to a
     * launch. The NextIntent travels under "data".
     */
    public static Intent buildIntent(int mode, NextIntent value) {
        Intent intent = new Intent();
        intent.setAction("com.rendaro.netdoctor.MainReceiver");
        intent.putExtra("type", mode);
        intent.putExtra("data", value);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "type" extra reads as 0 and falls through to default, so nothing starts.
        switch (intent.getIntExtra("type", 0)) {
            case 1000:
                Parcelable data = intent.getParcelableExtra("data");
                if (data != null && data instanceof NextIntent) {
                    NextIntent nextIntent = (NextIntent) data;
                    startTargetActivity(context, nextIntent.getType(),
                            nextIntent.getValue());
                }
                break;
            default:
                break;
        }
    }

    private void startTargetActivity(Context context, String jump_type,
            String jump_value) {
        Intent nextIntent = null;
        if (MyApplication.checkLogin(false)) {
            if (MyApplication.isActivityOpen(DoctorHomeActivity.class.getName())) {
                nextIntent = IntentRouter.buildIntentByJumpType(context, jump_type,
                        jump_value);
                // When the router returns no intent for this jump type, the home activity is shown
                // instead.
                if (nextIntent == null) {
                    nextIntent = new Intent(MyApplication.getAppContext(),
                            DoctorHomeActivity.class);
                } else {
                    // Looks up a live activity by the target's class name. If that activity is a
                    // BaseActivity whose page name equals the jump value, SINGLE_TOP is added so
                    // the open instance is reused rather than stacked again.
                    Activity activity = MyApplication.findActivity(nextIntent
                            .getComponent().getClassName());
                    if ((activity != null)
                            && (activity instanceof BaseActivity)) {
                        if (isSameActivity(jump_value,
                                ((BaseActivity) activity).getPageName())) {
                            nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                    }
                }
            } else {
                // The jump is carried as an extra so DoctorHomeActivity receives both the type and
                // the value.
                NextIntent next = new NextIntent(jump_type, jump_value);
                nextIntent = new Intent(context, DoctorHomeActivity.class);
                nextIntent.putExtra("from", 100);
                nextIntent.putExtra("nextIntent", next);
            }
        } else {
            NextIntent next = new NextIntent(jump_type, jump_value);
            nextIntent = new Intent(context, DoctorHomeActivity.class);
            nextIntent.putExtra("from", 100);
            nextIntent.putExtra("nextIntent", next);
        }

        // NEW_TASK is required because the context here belongs to a receiver, not an activity.
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(nextIntent);
    }

    /**
     * 判断是否是同一个activity
     */
    private boolean isSameActivity(String jump_value, String pageName) {
        if (CommonUtil.nullToEmpty(jump_value).equals(
                CommonUtil.nullToEmpty(pageName))) {
            return true;
        } else {
            return false;
        }
    }
}
