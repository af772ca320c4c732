/*
 * Lets the user edit a group's introduction, specialty or business-card text and hands it back to
 * the caller. onCreate reads the describe, hint and from extras after the views exist, and from
 * picks only the title. Tapping the commit text returns whatever is in the box under describe with
 * RESULT_OK and closes the screen.
 */
package com.rendaro.netdoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rendaro.netdoctor.R;

/**
 * 简介编辑 编辑集团简介、集团擅长、集团名片 只负责获取文本
 */
public class EditorIntroduceActivity extends BaseActivity {
	private EditText describeEdit;
	private TextView commitText;
	private String describe;
	private String hint;
	private int fromType;
	
	/**
	 * These are the values expected in the from extra. Any other value, including the default 0
	 * when the extra is missing, gets the business-card title.
	 */
	public static final int FROM_TYPE_TEAM_INTRODUCTION = 2003;// 来源于集团介绍
	public static final int FROM_TYPE_TEAM_SPECIALTY = 2004;// 来源于集团擅长
	
	private Button voiceButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_editor_introduce);
		super.onCreate(savedInstanceState);
		// This uses views looked up in initViews, so it must run after super.onCreate.
		initData();
	}
	
	private void initData(){
		commitText.setOnClickListener(this);
		describe = getIntent().getStringExtra("describe");
		hint = getIntent().getStringExtra("hint");
		fromType = getIntent().getIntExtra("from", 0);
		describeEdit.setHint(hint);
		// Existing text is filled in only when non-empty, so an empty or missing describe leaves
		// the hint visible.
		if (fromType == FROM_TYPE_TEAM_INTRODUCTION) {//来源于集团简介修改频道
			if (!TextUtils.isEmpty(describe)) {
				describeEdit.setText(describe);
			}			
			showTitle("请填写集团介绍");
		}else if (fromType == FROM_TYPE_TEAM_SPECIALTY) {//来源于集团擅长频道
			if (!TextUtils.isEmpty(describe)) {
				describeEdit.setText(describe);
			}
			showTitle("请填写集团擅长");
		}else {// 默认为集团名片频道
			if (!TextUtils.isEmpty(describe)) {
				describeEdit.setText(describe);
			}
			showTitle("请填写集团名片");
		}
	}

	@Override
	protected void initViews() {
		setBackButtonVisible(true);
		describeEdit = (EditText) findViewById(R.id.et_describe);
		commitText = (TextView) findViewById(R.id.tv_netcousult_commit);
		voiceButton = (Button) findViewById(R.id.btn_voice);
		voiceButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_netcousult_commit:
			// The text is returned as typed, with no check, so an empty box returns an empty
			// string.
			String content = describeEdit.getText().toString();
			Intent resultIntent = new Intent();
			resultIntent.putExtra("describe", content);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
			break;
		}
	}
}
