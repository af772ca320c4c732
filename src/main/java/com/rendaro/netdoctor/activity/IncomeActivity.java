/*
 * Shows the doctor's income figures and lets the doctor start a withdrawal. The figures are
 * fetched on every onResume and handled in onResponse, which also stores the withdrawable amount
 * and enables the withdraw button. Withdrawal notes are fetched once in onCreate and joined into a
 * text view. Tapping withdraw first asks the server whether withdrawal is allowed, then either
 * opens the withdraw screen with the stored amount or offers a link to settings. The two help
 * buttons open IncomeHelpActivity with "from" 1000 or 1001, which chooses the help page it loads.
 */
package com.rendaro.netdoctor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.Income;
import com.rendaro.netdoctor.data.WithdrawAttention;
import com.rendaro.netdoctor.helper.DialogManager;

import java.util.List;

/***
 * 我的收入
 */
public class IncomeActivity extends BaseActivity {

    private static final String TAG = IncomeActivity.class.getName();

    /**
     * Owns the dialogs opened here, so that onPause can close all of them together.
     */
    private DialogManager dialogs;
    private Button withdrawButton;
    /**
     * Withdrawable amount from the last income reply. It is null until a reply parses and is
     * passed as "money" to the withdraw screen.
     */
    private String totalMoney;
    private TextView attentionView;

    @Override
    protected void initViews() {
        enableBackButton();
        TextView title = (TextView) findViewById(R.id.tv_title_bar_title);
        title.setText("我的收入");
        Button right = (Button) findViewById(R.id.btn_title_bar_right);
        right.setText("账单");
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);

        findViewById(R.id.ibtn_income_help).setOnClickListener(this);//收益帮助
        findViewById(R.id.ibtn_income_freeze_help).setOnClickListener(this);
        withdrawButton = (Button) findViewById(R.id.btn_income_withdraw);
        withdrawButton.setOnClickListener(this);
        attentionView = (TextView) findViewById(R.id.tv_income_withdrawattentions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_income);
        super.onCreate(savedInstanceState);
        // Unlike the income request in onResume, the notes request runs only once per activity
        // creation.
        dialogs = new DialogManager();
        //注意事项
        loadWithdrawAttention();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the figures refresh after a withdrawal or a
        // settings change. The reply goes to onResponse.
        requestApi("/api/doctor_account/income", null, this);//获取数据
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dialogs != null) {
            // Closing the dialogs here keeps a confirm dialog from staying up after the activity
            // leaves the foreground.
            dialogs.dismissAll();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The "from" value 1000 makes IncomeHelpActivity load the withdraw help page, and 1001
            // below makes it load the waiting-withdraw page.
            case R.id.ibtn_income_help://收益帮助
                Intent i1 = new Intent(MyApplication.getAppContext(), IncomeHelpActivity.class);
                i1.putExtra("from", 1000);
                startActivity(i1);
                break;

            case R.id.ibtn_income_freeze_help:
                Intent i2 = new Intent(MyApplication.getAppContext(), IncomeHelpActivity.class);
                i2.putExtra("from", 1001);
                startActivity(i2);
                break;
            case R.id.btn_income_withdraw://提现
                checkWithdraw();
                break;


            case R.id.btn_title_bar_right://提现记录
                startActivity(new Intent(MyApplication.getAppContext(), WithDrawListActivity.class));
                break;
        }
    }

    /**
     * 提现
     */
    private void checkWithdraw() {
        // A true result opens the withdraw screen. A false result with code noClinicService shows
        // a confirm dialog whose positive button opens DoctorSettingActivity. Any other code shows
        // nothing.
        requestApi("/api/withdraw/checkWithdraw", null, new PathCallback() {
            @Override
            public void onResponse(String path) {
                // dismissDialog is called before parsing, so it runs even when the reply parses to
                // null.
                dismissDialog();
                HttpRequestResponse res = new BaseRequest().parseResponse(path);
                if (res == null) return;
                if (res.result) {
                    openWithdraw();

                } else {//错误码
                    if (res.code.equals("noClinicService")) {
                        // A message supplied by the server wins. The built-in text is used only
                        // when error is null or empty.
                        String msg = "";
                        if (!TextUtils.isEmpty(res.error)) {
                            msg = res.error;
                        } else {
                            msg = "在您开通了服务，且完成了首次问诊才可进行提现！";
                        }
                        dialogs.showConfirmDialog(IncomeActivity.this, null, msg,
                                "去设置开通", "取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(IncomeActivity.this, DoctorSettingActivity.class));
                                    }
                                }, null);
                    }
                }
            }
        });
    }

    @Override
    public void onResponse(String path) {
        super.onResponse(path);
        if (requestSucceeded && responseData != null) {
            Income income = new BaseRequest().fromJson(responseData.toString(), Income.class);
            if (income == null) return;
            // Kept so openWithdraw passes the same amount the screen shows in tv_income_money.
            totalMoney = income.getTotalMoney();
            ((TextView) findViewById(R.id.tv_income_consult)).setText(income.getConsultIncome365());//图文咨询
            ((TextView) findViewById(R.id.tv_income_video)).setText(income.getVideoIncome365());//视频咨询
            ((TextView) findViewById(R.id.tv_income_total)).setText(income.getTotal());
            ((TextView) findViewById(R.id.tv_income_money)).setText(income.getTotalMoney());//返回可提现
            ((TextView) findViewById(R.id.tv_income_spread)).setText(income.getPopularizeIncome365());//推广
            ((TextView) findViewById(R.id.tv_income_freeze_money)).setText(income.getWaitWithdrawMoney());//等待提现
            ((TextView) findViewById(R.id.tv_income_quick)).setText(income.getRapidConsultIncome365());//即时
            // The withdraw button is enabled here, once an income reply has parsed.
            withdrawButton.setEnabled(true);
        }
    }

    /**
     * 注意事项
     */
    private void loadWithdrawAttention() {
        // Builds one line per note: the id, the 、 separator, the content and a CRLF. For example,
        // notes (1,"A") and (2,"B") give "1、A\r\n2、B\r\n".
        requestApi("/api/withdraw/getWithdrawAttention", null, new PathCallback() {
            @Override
            public void onResponse(String path) {
                HttpRequestResponse res = new BaseRequest().parseResponse(path);
                if (res.result && res.data != null) {
                    List<WithdrawAttention> list = new Gson().fromJson(res.data, new TypeToken<List<WithdrawAttention>>() {
                    }.getType());
                    StringBuilder str = new StringBuilder();
                    for (WithdrawAttention item : list) {
                        str.append(item.getAttentionId());
                        str.append("、");
                        str.append(item.getContent());
                        str.append("\r\n");
                    }
                    attentionView.setText(str);
                }
            }
        }, false);
    }


    /**
     * Carries totalMoney from the last income reply as the "money" extra.
     */
    private void openWithdraw() {
        Intent i = new Intent(MyApplication.getAppContext(), WithDrawActivity.class);
        i.putExtra("money", totalMoney);
        startActivity(i);
    }

    private class WithDrawHelp implements NoProguard {
        private String id;
        private String content;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
