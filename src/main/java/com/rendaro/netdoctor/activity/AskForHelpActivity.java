/*
 * Shows the help screen with three entries: calling customer service, an online service screen and
 * a common questions screen. Phone numbers come from AppNoteLoader after the layout is ready. One
 * number is shown on screen, and a separate dial number is used for the call. The call row offers
 * its confirm dialog only once a dial number has arrived.
 */
package com.rendaro.netdoctor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.AppNoteService;
import com.rendaro.netdoctor.helper.AppNoteLoader;
import com.rendaro.netdoctor.helper.DialogManager;

/**
 * 寻求帮助
 *
 * @see com.rendaro.netdoctor.activity.BaseActivity
 */
public class AskForHelpActivity extends BaseActivity
{

    /**
     * Text shown in the phone row; filled by loadServiceInfo.
     */
    private String serviceTelNo;

    /**
     * Number placed in the tel: URI; the call dialog is skipped while it is empty or null.
     */
    private String serviceDialTelNo;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_ask_for_help);
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so the phone number view exists when the callback sets its
        // text.
        loadServiceInfo();
    }

    @Override
    protected void initViews()
    {

        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("寻求帮助");

        findViewById(R.id.iv_title_bar_left).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

        // 客服
        findViewById(R.id.layout_aboutus_service).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A new manager is made for each tap, and both dialog buttons dismiss through this
                // same instance.
                final DialogManager dialogManager = new DialogManager();

                // Until the notes load, or if the dial number is empty, tapping the row does
                // nothing.
                if(!TextUtils.isEmpty(serviceDialTelNo))
                dialogManager.showConfirmDialog(AskForHelpActivity.this, "确定拨打客服电话？",
                        "服务时间：周一至周五\t9:00-18:00", "确定", "取消",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialogManager.dismissAll();
                                // ACTION_CALL dials at once without showing the dialer, and it
                                // needs the phone call permission.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                        + serviceDialTelNo));
                                startActivity(intent);
                            }
                        }, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialogManager.dismissAll();
                            }
                        });

            }
        });

        // 在线咨询
        findViewById(R.id.layout_aboutus_app_opinion).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MyApplication.getAppContext(), ServiceOnlineActivity.class);
                        startActivity(intent);
                    }
                });

        // 常见问题
        findViewById(R.id.layout_aboutus_common_question).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MyApplication.getAppContext(), CommonQuestionActivity.class);
                        startActivity(intent);
                    }
                });
    }

    private void loadServiceInfo()
    {
        AppNoteLoader.fetchAppNotes(new AppNoteLoader.AppNoteCallback()
        {
            @Override
            public void onResult(AppNoteService appNoteService)
            {
                if(appNoteService!=null){
                    // Both numbers are trimmed; the display number is written to the screen, while
                    // the dial number is only stored.
                    serviceTelNo = appNoteService.getServiceTelNo().trim();
                    serviceDialTelNo = appNoteService.getServiceDialTelNo().trim();
                    ((TextView) findViewById(R.id.tv_abouts_phone_number))
                            .setText(serviceTelNo);
                }
            }
        });
    }

}
