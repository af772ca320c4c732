/*
 * Pays consultation orders through ToPayActivity. payForm opens the form the way a consultation
 * would and waits for the amounts to load, and pay taps the pay button and returns the toPay
 * request that tap sent. Order o3 has no usable balance and goes to channel 5, order o1 is
 * part-covered by a 12.50 balance, and order o2 is fully covered by the balance.
 */
package com.rendaro.netdoctor.activity;

import static com.rendaro.netdoctor.activity.RetinueTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.wxapi.WXPayEntryActivity;
import com.rendaro.server.ClinicServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job K4: paying an order from the screens that open the pay form. */
public class PayTest extends AppTestBase {

    /** The pay form of the order as a consultation opens it, with its channels loaded. */
    private static ToPayActivity payForm(String orderId) {
        loginAs(DOCTOR_MOBILE);
        // A bare Activity acts as the caller, so the intent that ToPayActivity.start sends for a
        // result can be captured and reused to build the form.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ToPayActivity.start(caller, "20", orderId, 1002);
        ToPayActivity pay = open(ToPayActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent);
        // The payable total stays empty until the form's load answers, so a non-empty total marks
        // the form as ready.
        idleUntil(() -> text(pay, R.id.tv_topay_total_money).length() > 0);
        return pay;
    }

    private static ClinicServer.Request pay(ToPayActivity form) {
        // Taking the request count before the tap lets posted pick out exactly the request this
        // tap sends.
        int before = posts("/api/order/toPay");
        form.findViewById(R.id.btn_topay_ok).performClick();
        return posted("/api/order/toPay", before);
    }

    @Test
    public void withoutBalanceWeChatPaysTheWholeOrderAndItsUnpaidAnswerIsShown() {
        ToPayActivity form = payForm("o3");
        // With no balance, the balance row is disabled, the unusable note shows and the whole
        // 30.00 is left to pay.
        assertFalse(form.findViewById(R.id.rl_topay_balance).isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_unusable).getVisibility());
        assertEquals("30.00", text(form, R.id.tv_topay_total_money));

        ClinicServer.Request order = pay(form);
        // The whole amount is sent on channel 5 with balance left out, and a WeChat result screen
        // is started.
        assertEquals("5", order.params.get("payChannel"));
        assertEquals("o3", order.params.get("orderId"));
        assertEquals("30.00", order.params.get("orderAmount"));
        // The result screen opened with the intent as started finishes itself and toasts a cancel,
        // while the form stays open for another try.
        WXPayEntryActivity answer = open(WXPayEntryActivity.class, started(WXPayEntryActivity.class));
        assertTrue(answer.isFinishing());
        assertEquals("您取消了支付！", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // a payment that WeChat reports as made closes the form
        pay(form);
        started(WXPayEntryActivity.class);
        // A result screen with errCode 0 closes the form.
        open(WXPayEntryActivity.class, new Intent(form, WXPayEntryActivity.class).putExtra("errCode", 0));
        assertTrue(form.isFinishing());
    }

    @Test
    public void theBalancePaysPartAndAlipayTheRestOrAllOnceTheBalanceIsTurnedOff() {
        ToPayActivity form = payForm("o1");
        assertEquals("会诊费", text(form, R.id.tv_topay_title_left));
        assertEquals("30.00元", text(form, R.id.tv_topay_title_right));
        assertEquals("12.50", text(form, R.id.tv_balance));
        assertEquals("12.50", text(form, R.id.tv_topay_total_money1));
        // The balance covers 12.50 of the 30.00 fee, leaving 30.00 - 12.50 = 17.50 to pay.
        assertEquals("17.50", text(form, R.id.tv_topay_total_money));
        int before = posts("/api/order/toPay");
        form.findViewById(R.id.btn_topay_ok).performClick();
        // Before any other channel is chosen, the part not covered by the balance blocks payment
        // locally: 余额不足 is shown and no toPay request is sent.
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(before, posts("/api/order/toPay"));

        form.findViewById(R.id.rl_topay_alipay).performClick();
        ClinicServer.Request order = pay(form);
        // After choosing Alipay, the request sends channel 11 along with the 12.50 taken from the
        // balance.
        assertEquals("11", order.params.get("payChannel"));
        assertEquals("12.50", order.params.get("freeMoney"));
        // The Alipay step reports code 4000, and the form shows that code and message in its
        // toast.
        idleUntil(() -> "支付失败（4000:支付宝不可用）".equals(ShadowToast.getTextOfLatestToast()));

        form.findViewById(R.id.rl_topay_balance).performClick();
        // Turning the balance off drops its share to "0" and puts the full 30.00 back on the
        // channel.
        assertEquals("0", text(form, R.id.tv_topay_total_money1));
        assertEquals("30.00", text(form, R.id.tv_topay_total_money));
        order = pay(form);
        assertEquals("0", order.params.get("useFreeMoney"));
        assertEquals("0", order.params.get("freeMoney"));
    }

    @Test
    public void aBalanceThatCoversTheOrderPaysAloneAndOpensThePayPage() {
        ToPayActivity form = payForm("o2");
        assertEquals("20.00", text(form, R.id.tv_topay_total_money1));
        // The 20.00 balance covers order o2 completely, so "0" is left to pay.
        assertEquals("0", text(form, R.id.tv_topay_total_money));
        ClinicServer.Request order = pay(form);
        // When the balance covers everything, no payChannel is sent at all, only freeMoney.
        assertNull(order.params.get("payChannel"));
        assertEquals("20.00", order.params.get("freeMoney"));
        Intent page = started(WebViewActivity.class);
        // Paying by balance alone opens a web page titled 支付结果 and closes the form.
        assertEquals("支付结果", page.getStringExtra("title"));
        assertEquals("https://www.example.com/pay/result", page.getStringExtra("url"));
        assertTrue(form.isFinishing());
    }
}
