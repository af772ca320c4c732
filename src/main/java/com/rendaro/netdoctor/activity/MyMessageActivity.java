/*
 * Displays the message list by setting the layout and placing a new MyMessageFragment in its
 * container.
 */
package com.rendaro.netdoctor.activity;

import android.os.Bundle;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.fragment.MyMessageFragment;

/**
 * 我的消息
 *
 */

public class MyMessageActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_message);
        super.onCreate(savedInstanceState);

        MyMessageFragment myMessageFragment = new MyMessageFragment();
        // replace discards whatever fragment the container held before.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_my_message, myMessageFragment).commit();
    }

    @Override
    protected void initViews() {

    }
}
