/*
 * Lets the user pick a department of one hospital from a two-column list, with groups on the left
 * and the departments of the selected group on the right. onCreate requests the sections for the
 * hospitalId extra. onResponse fills the left column and selects the first group, and each left
 * tap refills rightSections from that group's list. A right tap returns the section under the
 * "data" extra, or, when its isRegistered is "0", first asks for a typed name in a dialog.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.HdlGroupAdapter;
import com.rendaro.netdoctor.adapter.HdlChildAdapter;
import com.rendaro.netdoctor.data.Section;
import com.rendaro.netdoctor.util.ToastUtil;
import com.rendaro.netdoctor.view.EditTextDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 科室列表界面
 */
public class SectionListActivity extends BaseActivity {
    private static final String TAG5 = SectionListActivity.class.getName();
    /**
     * Replaced wholesale by onResponse, so the left adapter has to be given the new list through
     * setItems.
     */
    List<Section> leftSections = new ArrayList<>();
    /**
     * Shared with rightAdapter and refilled in place by showRightSections.
     */
    List<Section> rightSections = new ArrayList<>();
    ListView leftListView = null;
    ListView rightListView = null;
    HdlGroupAdapter leftAdapter = null;
    HdlChildAdapter rightAdapter = null;
    private String hospitalId;
    private EditTextDialog dialog;
    @Override
    protected void initViews() {
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("科室选择");
        leftListView = (ListView) findViewById(R.id.lv_hdl_left);
        rightListView = (ListView) findViewById(R.id.lv_hdl_right);
        leftAdapter = new HdlGroupAdapter<Section>(MyApplication.getAppContext(),
                leftSections);
        leftListView.setAdapter(leftAdapter);
        rightAdapter = new HdlChildAdapter<Section>(MyApplication.getAppContext(),
                rightSections);
        rightListView.setAdapter(rightAdapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight is set before the right column is refilled; the handler refresh
                // then redraws both columns.
                leftAdapter.setSelectedIndex(position);
                showRightSections(position);
            }
        });
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isRegistered "0" marks an entry whose name the user types in; any other section
                // is returned as it is.
                if ("0".equals(rightSections.get(position).isRegistered)) { // 其它科室(手动填写)
                    showEditSectionDialog("您的科室", position);
                } else {
                    Section section = rightSections.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("data", section);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.horizontal_double_listview);
        super.onCreate(savedInstanceState);
        hospitalId = getIntent().getStringExtra("hospitalId");
        // loadSections is called only here, once per creation.
        loadSections();
    }

    private void loadSections() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("hid", hospitalId);
        requestApi("/api/doctor_retinue/getSection", params, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResponse(String result) {
        super.onResponse(result);

        dismissDialog();

        if (requestSucceeded) {
            // A null responseData leaves leftSections as it was, initially empty, so nothing is
            // shown.
            if (responseData != null) {
                leftSections = new Gson().fromJson(responseData, new TypeToken<List<Section>>() {
                }.getType());
            }
            if (!leftSections.isEmpty()) {

                leftAdapter.setItems(leftSections);
                // Example: three groups arrive, group 0 is highlighted and its departments fill
                // the right column without a tap.
                leftAdapter.setSelectedIndex(0);
                showRightSections(0);
                leftAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Copies the children of group index into rightSections in place, then posts a message so the
     * adapters refresh on a later pass of the handler's loop.
     */
    private void showRightSections(int index) {
        rightSections.clear();
        rightSections.addAll(leftSections.get(index).list);
        Message message = handler.obtainMessage();
        handler.sendMessage(message);
        dismissDialog();
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread's looper.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Hands the same rightSections instance to the adapter again, then refreshes both
            // columns.
            rightAdapter.setItems(rightSections);
            leftAdapter.notifyDataSetChanged();
            rightAdapter.notifyDataSetChanged();
        }

    };

    /**
     * 显示手动填写科室名称的对话框
     */
    private void showEditSectionDialog(String title, final int position) {
        // Builds a new dialog on each call, 600 pixels wide, and keeps it in the dialog field so
        // both buttons can dismiss it.
        dialog = new EditTextDialog(this);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = 600;
        window.setAttributes(params);
        dialog.setDialogTitle(title);
        final EditText input = (EditText) dialog.getInputField();
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // Typed names are capped at 20 characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        dialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Section section = rightSections.get(position);
                if ("0".equals(section.isRegistered)) {// 其它科室(手动填写)
                    String text = input.getText().toString().trim();
                    // A blank name shows a toast and leaves the dialog open.
                    if (text.length() == 0) {
                        ToastUtil.showShort("请输入科室名称");
                    } else {
                        // The typed name overwrites sectionName on the rightSections object itself
                        // before it is returned.
                        section.sectionName = text;
                        Intent intent = new Intent();
                        intent.putExtra("data", section);
                        setResult(RESULT_OK, intent);
                        finish();
                        SectionListActivity.this.dialog.dismiss();
                    }
                }
            }
        });
        dialog.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SectionListActivity.this.dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);// 防止点击其他地方会返回
    }
}
