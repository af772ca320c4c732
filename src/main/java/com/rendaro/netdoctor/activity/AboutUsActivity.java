/*
 * Shows the about screen: a title, the app name with its version, and three tappable rows. The
 * back arrow closes the screen. The update row runs a version check through one VersionChecker,
 * created on the first tap and reused after that. The protocol row opens a web page screen.
 * onPause dismisses any dialog that checker has open, so it does not stay showing while the screen
 * goes to the background.
 */
package com.rendaro.netdoctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rendaro.netdoctor.AppChannelInfo;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.helper.VersionChecker;

public class AboutUsActivity extends BaseActivity {
    private Context activityContext;

    private boolean dialogShown;

    private VersionChecker updateDialog;

    public AboutUsActivity()
    {
        dialogShown = false;
        activityContext = this;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because the base class runs initViews from
        // there, and initViews looks up views in this layout.
        setContentView(R.layout.activity_aboutus);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("关于麦苗");

        ((TextView) findViewById(R.id.tv_aboutus_description)).setText(getString(R.string.app_name) + "V" + AppChannelInfo.getInstance().versionName);

        findViewById(R.id.iv_title_bar_left).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        findViewById(R.id.layout_aboutus_app_update).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The checker is created on the first tap and kept, so later taps reuse it
                        // and onPause can reach its dialog.
                        if (updateDialog == null) {
                            updateDialog = new VersionChecker(AboutUsActivity.this, true, false);
                        }
                        updateDialog.checkVersion();
                    }
                }
        );
        findViewById(R.id.layout_doctor_home_service_protocol).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MyApplication.getAppContext(), WebViewActivity.class);
                // WebViewActivity receives from = 1000 and a title; this screen passes no address
                // itself.
                intent.putExtra("from", 1000);
                intent.putExtra("title", "关于我们");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        if (updateDialog != null) {
            updateDialog.dismissDialog();
        }
        super.onPause();

    }

}
