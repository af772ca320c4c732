/*
 * Shows the payment page for one order and sends the payment to the server, paying by account
 * balance, WeChat or Alipay. Reading the intent starts the pay-channel request; its reply goes to
 * bindPayInfo, which fills in the amounts and picks the default choice. Taps change the shared
 * fields useFreeMoney and selectedChannel, and submitPay sends them to the server. The server's
 * actionType then leads to the WeChat flow, the Alipay flow or a result web page. The WeChat flow
 * shares wxPayManager, progressDialog and dialogManager with onStop, which offers to resume a
 * WeChat payment left open when the page was hidden.
 */
package com.rendaro.netdoctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rendaro.common.helper.DecimalMath;
import com.rendaro.common.helper.StringParser;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.PayChannelInfo;
import com.rendaro.netdoctor.data.WXPayParams;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.pay.AlipayPayer;
import com.rendaro.netdoctor.pay.PayCallback;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.util.Logger;
import com.rendaro.netdoctor.util.ToastUtil;
import com.rendaro.netdoctor.wxapi.WXPayManager;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付页面，可选择余额、微信或支付宝支付
 */
public class ToPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created lazily by payByWeixin and set back to null after a pay result or a non-empty error,
     * so the next payment builds a new one; onStop checks it to decide whether a WeChat payment is
     * still in progress.
     */
    private WXPayManager wxPayManager;
    /**
     * Holds one dialog at a time, shared by the WeChat "opening" and "failed" dialogs; onStop
     * treats a non-null value as a sign that the page stopped while a dialog was showing.
     */
    private AlertDialog progressDialog;

    private String bizType;
    private String orderId;
    /**
     * "1" means the balance is applied and "0" means it is not; the balance row toggles it, and
     * submitPay sends it unchanged.
     */
    private String useFreeMoney = "1";

    /**
     * Parsed from the channel info's TitleOneRight text in bindPayInfo; both amounts stay null
     * until the channel request succeeds.
     */
    protected BigDecimal orderAmount;// 需要支付的总金额
    protected BigDecimal freeMoney;
    private String amountString;

    private TextView totalMoney1Text, balanceText, titleLeft, titleRight, unusableText;

    // 控件
    private TextView totalMoneyText;
    private ViewGroup channelPanel;// 渠道面板
    private RelativeLayout weixinLayout, alipayLayout, balanceLayout;
    private ImageView weixinCheck, alipayCheck, balanceCheck;
    /**
     * A null value means no third-party channel was chosen, so the balance alone must cover the
     * order; bindPayInfo sets WECHATPAY when the balance is zero or negative.
     */
    private PayChannel selectedChannel;// 选则的支付方式
    private Button payButton;

    private PayChannelInfo payChannelInfo;

    private DialogManager dialogManager;

    /**
     * 启动一个支付表单
     *
     * @param activity    启动这个activity的act对象
     * @param bizType     业务类型
     * @param orderId     支付orderId
     * @param requestCode 要求回调的requestcode
     */
    public static void start(Activity activity, String bizType, String orderId,
                             int requestCode) {
        // If either value is empty, only a toast is shown and nothing is launched, so the caller
        // gets no result for its requestCode.
        if (TextUtils.isEmpty(bizType) || TextUtils.isEmpty(orderId)) {
            Toast.makeText(MyApplication.getAppContext(), "参数错误",
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(activity, ToPayActivity.class);
            intent.putExtra("bizType", bizType);
            intent.putExtra("orderId", orderId);
            // The outcome comes back to the caller's onActivityResult under requestCode.
            activity.startActivityForResult(intent, requestCode);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookups made while the base class
        // is created find their views.
        setContentView(R.layout.activity_topay);
        super.onCreate(savedInstanceState);
        // Reading the intent also sends the channel request, so the network call starts as soon as
        // the page is created.
        readIntentParams();
    }

    @Override
    protected void initViews() {

        showTitle("支付");

        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);

        payButton = (Button) findViewById(R.id.btn_topay_ok);
        payButton.setOnClickListener(this);

        // 余额
        unusableText = (TextView) findViewById(R.id.tv_unusable);
        totalMoney1Text = (TextView) findViewById(R.id.tv_topay_total_money1);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        titleLeft = (TextView) findViewById(R.id.tv_topay_title_left);
        titleRight = (TextView) findViewById(R.id.tv_topay_title_right);

        channelPanel = (LinearLayout) findViewById(R.id.ll_topay_select_pannel);
        totalMoneyText = (TextView) findViewById(R.id.tv_topay_total_money);

        weixinCheck = (ImageView) findViewById(R.id.iv_topay_select_weixin);
        alipayCheck = (ImageView) findViewById(R.id.iv_topay_select_alipay);
        balanceCheck = (ImageView) findViewById(R.id.iv_topay_select_balance);

        weixinLayout = (RelativeLayout) findViewById(R.id.rl_topay_weixin);
        alipayLayout = (RelativeLayout) findViewById(R.id.rl_topay_alipay);
        balanceLayout = (RelativeLayout) findViewById(R.id.rl_topay_balance);

        balanceLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);

        payButton.setEnabled(true);
    }

    /**
     * 读取Intent参数
     */
    private void readIntentParams() {
        Intent intent = getIntent();
        bizType = CommonUtil.nullToEmpty(intent.getStringExtra("bizType"));
        orderId = CommonUtil.nullToEmpty(intent.getStringExtra("orderId"));

        requestPayChannel();
    }

    /**
     * 向服务器请求支付渠道信息
     */
    private void requestPayChannel() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("bizType", bizType);
        params.put("orderId", orderId);

        // The callback dismisses the loading dialog before parsing; if the result is false or no
        // info can be built, the page keeps its empty values.
        requestApi("/api/order/getPayChannel", params, new PathCallback() {
            @Override
            public void onResponse(String jsonString) {

                dismissDialog();

                HttpRequestResponse response = new BaseRequest().parseResponse(jsonString);
                if (response.result) {
                    payChannelInfo = (PayChannelInfo) new BaseRequest().fromJsonElement(response.data, PayChannelInfo.class);
                    if (payChannelInfo != null) {
                        bindPayInfo();
                    }
                }
            }
        });
    }

    /**
     * 填充支付信息
     */
    protected void bindPayInfo() {

        // The same TitleOneRight text is both shown and parsed as the order amount; for example
        // "30.00" displays as "30.00元" and becomes orderAmount 30.00, while unparsable text shows
        // a toast and closes the page.
        amountString = CommonUtil.nullToEmpty(payChannelInfo.getTitleOneRight());
        try {
            orderAmount = StringParser.parseBigDecimal(amountString);
        } catch (NumberFormatException e) {
            Logger.logError("ToPay orderAmountString is  "
                    + amountString + " NumberFormatException " + e);
            Toast.makeText(getApplicationContext(), "待支付金额错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        titleLeft.setText(payChannelInfo.getTitleOneLeft());
        titleRight.setText(payChannelInfo.getTitleOneRight() + "元");
        balanceText.setText(payChannelInfo.getFreeMoney());

        freeMoney = payChannelInfo.getFreeMoneyNum();

        // This tests freeMoney ≤ 0: the balance row is disabled and marked unusable, and WeChat is
        // preselected; with a positive balance the balance tick is shown and selectedChannel is
        // left as it was.
        if (DecimalMath.isGreaterOrEqual(BigDecimal.ZERO, freeMoney)) {
            balanceLayout.setEnabled(false);
            unusableText.setVisibility(View.VISIBLE);
            balanceCheck.setVisibility(View.GONE);
            weixinCheck.setImageResource(R.drawable.ico_gou);
            selectedChannel = PayChannel.WECHATPAY;
        } else {
            balanceLayout.setEnabled(true);
            unusableText.setVisibility(View.GONE);
            balanceCheck.setImageResource(R.drawable.ico_gou);
        }


        // Splits the amount between balance and the remainder. With order 30 and balance 50, the
        // balance pays 30 and 0 remains; with balance 12, the balance pays 12 and 18 remains.
        // Equal amounts take the else branch: 30 and 0.
        if (DecimalMath.isGreaterThan(freeMoney, orderAmount)) {
            totalMoney1Text.setText(amountString);
            totalMoneyText.setText("0");
        } else {
            totalMoney1Text.setText(String.valueOf(freeMoney));
            totalMoneyText.setText(String.valueOf(DecimalMath.subtract(orderAmount, freeMoney)));
        }
    }

    /**
     * 支付渠道
     */
    public enum PayChannel {
        /**
         * Each code is the value sent as payChannel in submitPay; the codes are not sequential
         * (ALIPAY is "11"), and this page only lets the user select WECHATPAY and ALIPAY.
         */
        OTHER("-1", "其他支付方式"),
        COUPON("0", "现金券支付"),
        ALIPAY("11", "支付宝支付"),
        YINLIAN("2", "银联支付"),
        KUAIQIAN("3", "快钱支付"),
        RENDARO("4", "示例钱包支付"),
        WECHATPAY("5", "微信支付"),
        MEMBERPACKAGE("7", "会员套餐支付");

        private String code;
        private String label;

        PayChannel(String code, String label) {
            this.code = code;
            this.label = label;
        }

        /**
         * 返回支付渠道编码
         *
         * @return 支付渠道编码
         */
        public String getCode() {
            // Every constant has a non-empty code, so the "" fallback only applies if a constant
            // is built with an empty code.
            return TextUtils.isEmpty(code) ? "" : code;
        }
    }

    /**
     * 选择支付渠道
     */
    private void selectChannel(PayChannel channel) {
        // Only WeChat and Alipay update the tick icons and the button; any other value is still
        // stored below without changing the view. The balance tick is never touched here, so
        // balance and a channel can be combined.
        switch (channel) {
            case WECHATPAY:
            case ALIPAY:
                updateChannelIcons(channel);
                // 是否能点支付
                payButton.setEnabled(true);
                break;

            default:
                break;
        }
        this.selectedChannel = channel;
    }

    /**
     * 选中的支付渠道选中
     *
     * @param channel 选中的支付渠道
     */
    private void updateChannelIcons(PayChannel channel) {
        // 先重置
        weixinCheck.setImageResource(R.drawable.ico_konggou);
        // Both channel ticks are reset to empty before the chosen one is set, so at most one
        // channel shows as selected.
        alipayCheck.setImageResource(R.drawable.ico_konggou);
        switch (channel) {
            case WECHATPAY:
                weixinCheck.setImageResource(R.drawable.ico_gou);
                break;
            case ALIPAY:
                alipayCheck.setImageResource(R.drawable.ico_gou);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_left:
                onBackPressed();
                break;
            // Turning the balance off shows 0 from balance and the full orderAmount to pay.
            // Turning it back on re-runs bindPayInfo to recompute the split from the stored info;
            // if no info arrived yet, only the flag and the icon change.
            case R.id.rl_topay_balance: {
                if ("1".equals(useFreeMoney)) {
                    balanceCheck.setImageResource(R.drawable.ico_konggou);
                    useFreeMoney = "0";
                    totalMoney1Text.setText("0");
                    totalMoneyText.setText(String.valueOf(orderAmount));
                } else {
                    balanceCheck.setImageResource(R.drawable.ico_gou);
                    useFreeMoney = "1";
                    if (payChannelInfo != null) {
                        bindPayInfo();
                    }
                }
                break;
            }
            case R.id.rl_topay_weixin:
                selectChannel(PayChannel.WECHATPAY);
                break;
            case R.id.rl_topay_alipay:
                selectChannel(PayChannel.ALIPAY);
                break;
            case R.id.btn_topay_ok:
                submitPay();
                break;
        }
    }

    /**
     * 接收支付结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug("onActivityResult", String.format("result:%s,requestCode:%s",
                resultCode, requestCode));
        super.onActivityResult(requestCode, resultCode, data);
        // Any child activity that returns RESULT_OK closes this page, whatever the requestCode.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * 提交支付
     */
    private void submitPay() {
        // Blocks only when no channel is chosen and the balance is below the order amount; for
        // example order 30, balance 12 and no channel gives "余额不足".
        if (selectedChannel == null && DecimalMath.isLessThan(freeMoney, orderAmount)) {
            Toast.makeText(this, "余额不足", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("bizType", bizType);
            params.put("orderId", orderId);
            params.put("useFreeMoney", useFreeMoney);

            // When the balance is used, the amount sent is min(balance, order): order 30 with
            // balance 50 sends "30", and with balance 12 sends "12". Otherwise "0" is sent.
            if ("1".equals(useFreeMoney)) {
                // 余额大于需要支付的金额
                if (DecimalMath.isGreaterThan(freeMoney, orderAmount)) {
                    params.put("freeMoney", String.valueOf(orderAmount));
                } else {
                    params.put("freeMoney", String.valueOf(freeMoney));
                }
            } else {
                params.put("freeMoney", "0");
            }
            params.put("orderAmount", String.valueOf(orderAmount));
            // With no channel chosen, the payChannel parameter is left out entirely rather than
            // sent empty.
            if (selectedChannel != null) {
                params.put("payChannel", selectedChannel.getCode());
            }

            requestApi("/api/order/toPay", params, new PathCallback() {
                @Override
                public void onResponse(String jsonString) {

                    // The response must be a JSON object with both actionType and content; any
                    // other shape, or an unknown actionType, just dismisses the dialog and leaves
                    // the page as it is.
                    HttpRequestResponse response = new BaseRequest().parseResponse(jsonString);
                    dismissDialog();
                    if (response.result && response.data != null
                            && response.data.isJsonObject()) {
                        JsonObject jo = response.data.getAsJsonObject();
                        String actionType;
                        if (jo.has("actionType") && jo.has("content")) {
                            actionType = (String) new BaseRequest().fromJsonElement(jo.get("actionType"), String.class);

                            // 微信支付的回调参数获取
                            if ("weixin".equals(actionType)) {
                                WXPayParams wxPayParams = (WXPayParams) new BaseRequest().fromJsonElement(jo.get("content"), WXPayParams.class);
                                payByWeixin(wxPayParams);
                            } else if ("alipay".equals(actionType)) {
                                // 支付宝支付的回调参数获取
                                String orderString = (String) new BaseRequest().fromJsonElement(jo.get("content"), String.class);
                                payByAlipay(orderString);
                            } else if ("url".equals(actionType)) {
                                // This page closes first, and the returned URL opens in
                                // WebViewActivity titled "支付结果", so going back from the result
                                // page does not land on this form.
                                finish();
                                String url = (String) new BaseRequest().fromJsonElement(jo.get("content"), String.class);
                                Intent intent = new Intent(ToPayActivity.this, WebViewActivity.class);
                                intent.putExtra("title", "支付结果");
                                intent.putExtra("url", url);
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
        }
    }

    private void payByWeixin(WXPayParams wxPayParams) {
        // Params are bound when the manager is built; while a manager is kept, the wxPayParams
        // passed to later calls are not used.
        if (this.wxPayManager == null) {
            this.wxPayManager = new WXPayManager(this, wxPayParams) {
                @Override
                protected void onPrePay() {
                    // Replaces any open dialog with a non-cancelable "opening WeChat" dialog; a
                    // non-null progressDialog here is what onStop later checks.
                    dismissProgressDialog();
                    progressDialog = new ProgressDialog(ToPayActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setTitle("正在打开微信。。。");
                    progressDialog.show();
                }

                @Override
                protected void onPayError(String errMsg) {
                    // Only a non-empty message drops the manager and shows a cancelable error
                    // dialog; an empty message just dismisses the current dialog.
                    dismissProgressDialog();
                    if (!TextUtils.isEmpty(errMsg)) {
                        wxPayManager = null;
                        progressDialog = new ProgressDialog(ToPayActivity.this);
                        progressDialog.setCancelable(true);
                        progressDialog.setTitle("支付失败！");
                        progressDialog.setMessage(errMsg);
                        progressDialog.show();
                    }
                }

                @Override
                protected void onPayResult(int errCode) {
                    dismissProgressDialog();
                    wxPayManager = null;
                    // errCode 0 closes the page; any other code first closes the resume dialogs
                    // that onStop may have shown, then shows a toast, with -2 getting the
                    // "cancelled" message.
                    if (errCode == 0) {
                        finish();
                    } else {
                        if (dialogManager != null) {
                            dialogManager.dismissAll();
                        }
                        if (errCode == -2) {
                            ToastUtil.show("您取消了支付！");
                        } else {
                            ToastUtil.show("支付没有成功！");
                        }
                    }
                }
            };
        }
        // The WeChat support check runs before each pay call, including when a kept manager is
        // reused.
        if (!wxPayManager.isWXAppSupportPay()) {
            ToastUtil.show("您的微信版本过低，请更新您的微信！");
        } else {
            wxPayManager.pay();
        }
    }

    private void dismissProgressDialog() {
        // The dialog is only dismissed and cleared while the activity is not finishing; during
        // finishing the field keeps its reference.
        if (progressDialog != null && this != null && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the page stops with a dialog open and a WeChat manager still exists, the progress
        // dialog is swapped for a confirm dialog: "继续支付" calls pay() again and "返回上一页" closes the
        // page. After onPayError the manager is null, so only the error dialog is dismissed.
        if (progressDialog != null) {
            dismissProgressDialog();
            if (wxPayManager != null) {
                if (dialogManager != null) {
                    // Any earlier confirm dialog is closed first, so repeated stops do not stack
                    // dialogs.
                    dialogManager.dismissAll();
                }
                dialogManager = new DialogManager();
                dialogManager.showConfirmDialog(this, "正在进行微信支付。。。",
                        "请打开微信，看是否正在进行支付！", "继续支付", "返回上一页",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (wxPayManager != null) {
                                    wxPayManager.pay();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }

        }
    }

    /**
     * 支付宝支付
     *
     * @param orderString 支付参数
     */
    private void payByAlipay(String orderString) {
        // Clears any WeChat dialog still showing before the Alipay flow starts.
        dismissProgressDialog();
        PayCallback alipayCallback = new PayCallback() {
            @Override
            public void onPending() {
                ToastUtil.show("支付完成，支付结果正在确认中。。。");
                // Pending and success both close the page; failure and cancel only show a toast,
                // so the user can pick a channel and submit again.
                finish();
            }

            @Override
            public void onSuccess() {
                ToastUtil.show("支付成功");
                finish();
            }

            @Override
            public void onFailed(String result, String memo, String failReason) {
                ToastUtil.show("支付失败（" + result + ":" + memo + "）");
            }

            @Override
            public void onCancel() {
                ToastUtil.show("您取消了支付");
            }
        };

        AlipayPayer payer = new AlipayPayer(this, alipayCallback);
        payer.pay(orderString);
    }

}
