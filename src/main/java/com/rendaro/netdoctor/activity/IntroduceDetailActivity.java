/*
 * Shows a passed description under a title chosen by the "from" extra: 2003 gives 集团介绍, 2004 gives
 * 集团擅长 and any other value gives 集团名片. An empty or missing description leaves the text view as the
 * layout set it.
 */
package com.rendaro.netdoctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.rendaro.netdoctor.R;

/**
 * 集团介绍、擅长、名片的详细页面
 */
public class IntroduceDetailActivity extends BaseActivity {
    private TextView describeView;
    private String describe;
    private int from;//从哪里跳转过来
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_introduce_detail);
        super.onCreate(savedInstanceState);
        // showDescribe writes to describeView, which only initViews assigns, so it is called after
        // super.onCreate.
        showDescribe();
    }

    private void showDescribe() {
        describe = getIntent().getStringExtra("describe");
        from = getIntent().getIntExtra("from",0);
        if(from == 2003){
            if(!TextUtils.isEmpty(describe)){
                describeView.setText(describe);
            }
            showTitle("集团介绍");
        }else if(from == 2004){
            if(!TextUtils.isEmpty(describe)){
                describeView.setText(describe);
            }
            showTitle("集团擅长");
        } else{
            if(!TextUtils.isEmpty(describe)){
                describeView.setText(describe);
            }
            showTitle("集团名片");
        }

    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        describeView = (TextView)findViewById(R.id.tv_introduce_detail);
    }
}
