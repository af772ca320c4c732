package com.rendaro.netdoctor.activity;

import android.os.Bundle;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.fragment.MainTabLogFragment;

/**
 * 健康日志: hosts MainTabLogFragment with the patientId, patientName and patientAge extras as its
 * arguments. The fragment's own title bar closes the screen.
 */
public class HealthLogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_health_log);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            MainTabLogFragment fragment = new MainTabLogFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_health_log, fragment).commit();
        }
    }

    @Override
    protected void initViews() {

    }
}
