/*
 * Shows a help page in a WebView whose URL comes from app notes fetched asynchronously. The "from"
 * extra picks the page: 1000 loads the withdraw help URL and 1001 the waiting-withdraw help URL. A
 * null notes result loads nothing.
 */
package com.rendaro.netdoctor.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.webkit.WebView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.AppNoteService;
import com.rendaro.netdoctor.helper.AppNoteLoader;

/**
 * 收入帮助指南
 */
public class IncomeHelpActivity extends BaseActivity {

    private static final String TAG = QRCodeShowActivity.class.getName();

    private Context context = this;
    private PowerManager.WakeLock wakeLock = null;

    private WebView webView;
    private int from;
    private String helpUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_income_help);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.wv_income_help);
        // webView is assigned before the fetch starts, so the callback always has a view to load
        // into.
        loadHelpUrl();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void loadHelpUrl() {
        AppNoteLoader.fetchAppNotes(new AppNoteLoader.AppNoteCallback() {
            @Override
            public void onResult(AppNoteService appNoteService) {
                // from is read inside the callback when the notes arrive, not when the screen is
                // built.
                from = getIntent().getIntExtra("from", 0);
                if (appNoteService != null) {
                    if (1000 == from) {
                        helpUrl = appNoteService.getWithdrawHelpUrl();
                    } else if(1001 == from){
                        helpUrl = appNoteService.getWaitWithdrawHelpUrl();
                    }
                    webView.loadUrl(helpUrl);
                }
            }
        });
    }


}
