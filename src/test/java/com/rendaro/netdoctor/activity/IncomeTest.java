/*
 * Drives the income screen, the withdraw form and the bill list through Robolectric against the
 * test server, checking shown figures, posted parameters and toasts. The private helpers chain in
 * the order the app needs: openIncome logs in and waits for the balance, withdrawForm taps
 * withdraw on that screen and picks the first bank, branch hands the form a branch result, and
 * apply fills the form, fetches the SMS code and submits. Each applied withdrawal moves money from
 * the account's available figure to its frozen one. Later reads within the same test therefore
 * depend on the earlier applies.
 */
package com.rendaro.netdoctor.activity;

import static com.rendaro.netdoctor.activity.RetinueTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.Bank;
import com.rendaro.netdoctor.data.NextIntent;
import com.rendaro.netdoctor.helper.AppNoteLoader;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.receiver.MainReceiver;
import com.rendaro.server.ClinicServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs K1 (income), K2 (withdraw) and K3 (bills). */
public class IncomeTest extends AppTestBase {

    /**
     * Account the withdraw tests log in as; apply also checks that the code request carries this
     * number.
     */
    private static final String WITHDRAW_MOBILE = "13800000081";

    /** Taps the row of a list that shows the text, once the list shows it. */
    static void tap(ListView list, String text) {
        // One-element array, so the lambda, which cannot assign a local, can hand the found row
        // out; populateItems is repeated on every poll because rows exist only once the adapter
        // has data.
        View[] found = new View[1];
        idleUntil(() -> {
            shadowOf(list).populateItems();
            return (found[0] = shadowOf(list).findItemContainingText(text)) != null;
        });
        // Clicks with the row's own position, so the list's item-click listener gets the same
        // arguments as a real tap.
        list.performItemClick(found[0], list.getPositionForView(found[0]), 0);
    }

    /** The home screen once it shows the doctor and has the app notes (no later answer reaches a test after it). */
    static DoctorHomeActivity home(Intent intent) {
        DoctorHomeActivity home = open(DoctorHomeActivity.class, intent);
        idleUntil(() -> text(home, R.id.tv_doctor_home_name).equals("张医生")
                && !AppPrefs.getPrefs().getString("key_words_help", "").isEmpty());
        return home;
    }

    private static IncomeActivity openIncome(String mobile) {
        loginAs(mobile);
        IncomeActivity income = open(IncomeActivity.class, new Intent());
        // A non-empty balance means the account answer has been applied, and callers read the
        // figures right away.
        idleUntil(() -> text(income, R.id.tv_income_money).length() > 0);
        return income;
    }

    /** The withdraw form of the account with the bank picked from the server's list. */
    private static WithDrawActivity withdrawForm() {
        IncomeActivity income = openIncome(WITHDRAW_MOBILE);
        income.findViewById(R.id.btn_income_withdraw).performClick();
        // The income screen only records the start, so the withdraw screen is built from that
        // recorded intent.
        WithDrawActivity withdraw = open(WithDrawActivity.class, started(WithDrawActivity.class));
        withdraw.findViewById(R.id.btn_withdraw_bank).performClick();
        // Item 0 of the bank dialog is the first bank the server lists, which the withdraw test
        // then finds shown on the bank button.
        shadowOf(shownDialog()).clickOnItem(0);
        return withdraw;
    }

    /** Hands the form a branch of the bank, as the branch picker does. */
    private static void branch(WithDrawActivity withdraw) {
        withdraw.findViewById(R.id.btn_withdraw_branch_bank).performClick();
        Bank branch = new Gson().fromJson("{\"id\":\"z2\",\"level\":\"4\",\"banktype\":\"1\",\"name\":\"工商银行北京东城支行\"}", Bank.class);
        // The picker's result is delivered by hand against the request the form just started, with
        // the Bank under the "data" extra.
        shadowOf(withdraw).receiveResult(shadowOf(withdraw).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("data", branch));
    }

    /** Fills in the card, the amount and the code the server sent, and sends the form. */
    private static ClinicServer.Request apply(WithDrawActivity withdraw, String amount) {
        type(withdraw, R.id.et_withdraw_bankcard, "6222020200112233445");
        type(withdraw, R.id.et_withdraw_idcard, "110101198001011234");
        type(withdraw, R.id.et_withdraw_money, amount);
        // Counting getCode posts before the tap lets posted pick out the one this tap sends rather
        // than an earlier one.
        int sent = posts("/api/withdraw/getCode");
        withdraw.findViewById(R.id.btn_withdraw_smscode).performClick();
        assertEquals(WITHDRAW_MOBILE, posted("/api/withdraw/getCode", sent).params.get("mobile"));
        // The code is read from the server only after the sent toast, so it exists by then.
        idleUntil(() -> "验证码已经发送".equals(ShadowToast.getTextOfLatestToast()));
        type(withdraw, R.id.et_withdraw_smscode, server.verifyCode(WITHDRAW_MOBILE));
        int before = posts("/api/withdraw/applyWithdraw");
        withdraw.findViewById(R.id.btn_title_bar_right).performClick();
        ClinicServer.Request apply = posted("/api/withdraw/applyWithdraw", before);
        // The form closes only once the server accepts, so waiting for it to finish puts the toast
        // check after the answer.
        idleUntil(withdraw::isFinishing);
        assertEquals("提现申请提交成功", ShadowToast.getTextOfLatestToast());
        return apply;
    }

    /**
     * The toast is asserted with no idling, so this fits only refusals the form shows at once,
     * without a server round trip.
     */
    private static void submit(WithDrawActivity withdraw, String toast) {
        withdraw.findViewById(R.id.btn_title_bar_right).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeOpensTheIncomeWithItsFiguresNoticesAndHelpPages() {
        loginAs(DOCTOR_MOBILE);
        DoctorHomeActivity home = home(new Intent());
        home.findViewById(R.id.layout_doctor_home_income).performClick();
        IncomeActivity income = open(IncomeActivity.class, started(IncomeActivity.class));
        // Waits on both the balance and the withdraw notices, because the assertions below read
        // both.
        idleUntil(() -> text(income, R.id.tv_income_money).length() > 0 && text(income, R.id.tv_income_withdrawattentions).length() > 0);

        assertEquals("860.50", text(income, R.id.tv_income_money));
        assertEquals("200.00", text(income, R.id.tv_income_freeze_money));
        assertEquals("1280.00", text(income, R.id.tv_income_total));
        assertEquals("560.00", text(income, R.id.tv_income_consult));
        assertEquals("480.00", text(income, R.id.tv_income_video));
        assertEquals("120.00", text(income, R.id.tv_income_quick));
        assertEquals("120.00", text(income, R.id.tv_income_spread));
        assertTrue(text(income, R.id.tv_income_withdrawattentions).startsWith("1、每月可申请提现一次，3个工作日内到账\r\n2、"));

        income.findViewById(R.id.ibtn_income_help).performClick();
        // the page waits for the app notes when none are kept from before
        AppNoteLoader.clearKeyWordsHelp();
        IncomeHelpActivity help = open(IncomeHelpActivity.class, started(IncomeHelpActivity.class));
        idleUntil(() -> shadowOf((WebView) help.findViewById(R.id.wv_income_help)).getLastLoadedUrl() != null);
        assertEquals("https://www.example.com/help/withdraw", shadowOf((WebView) help.findViewById(R.id.wv_income_help)).getLastLoadedUrl());
        income.findViewById(R.id.ibtn_income_freeze_help).performClick();
        // The help notes are stored by now, so this page has its URL at once and needs no wait.
        IncomeHelpActivity waiting = open(IncomeHelpActivity.class, started(IncomeHelpActivity.class));
        assertEquals("https://www.example.com/help/wait-withdraw", shadowOf((WebView) waiting.findViewById(R.id.wv_income_help)).getLastLoadedUrl());

        income.findViewById(R.id.btn_title_bar_right).performClick();
        // The title bar's right button opens the bill list.
        assertEquals(WithDrawListActivity.class.getName(), started(WithDrawListActivity.class).getComponent().getClassName());
    }

    @Test
    public void aWithdrawToAChosenBranchWithTheSmsCodeShowsInTheIncomeAndTheBills() {
        WithDrawActivity withdraw = withdrawForm();
        assertEquals("钱医生", text(withdraw, R.id.tv_withdraw_name));
        assertEquals("138****0081", text(withdraw, R.id.tv_withdraw_mobile));
        assertEquals("可提现金额 500 元", ((EditText) withdraw.findViewById(R.id.et_withdraw_money)).getHint().toString());
        assertEquals("中国工商银行", text(withdraw, R.id.btn_withdraw_bank));

        withdraw.findViewById(R.id.btn_withdraw_branch_bank).performClick();
        // The area screen is built from the request the form started for a result, so the area's
        // result can later be returned to that same request.
        Intent toAreas = shadowOf(withdraw).getNextStartedActivityForResult().intent;
        BankAreaListActivity areas = open(BankAreaListActivity.class, toAreas);
        tap(areas.findViewById(R.id.lv_hdl_left), "上海市");
        row(areas, R.id.lv_hdl_right, "工商银行上海分行");
        tap(areas.findViewById(R.id.lv_hdl_left), "北京市");
        // another area's branches are gone from the list before its own arrive
        assertEquals(0, ((ListView) areas.findViewById(R.id.lv_hdl_right)).getCount());
        tap(areas.findViewById(R.id.lv_hdl_right), "工商银行北京分行");
        Intent toBranches = shadowOf(areas).getNextStartedActivityForResult().intent;
        BankListActivity branches = open(BankListActivity.class, toBranches);
        row(branches, R.id.lv_bank_list, "工商银行北京西城支行");
        type(branches, R.id.et_bank_list_search, "朝阳");
        // The adapter holds one entry more than the bills, hence minus one; only the branch
        // matching the search remains.
        assertEquals(1, list(branches, R.id.lv_bank_list).getAdapter().getCount() - 1);
        tap(list(branches, R.id.lv_bank_list), "工商银行北京朝阳支行");
        // Results are passed back by hand, first from the branch list to the area list, then from
        // the area list to the form; the area screen finishes once it gets the branch.
        shadowOf(areas).receiveResult(toBranches, Activity.RESULT_OK, shadowOf(branches).getResultIntent());
        assertTrue(areas.isFinishing());
        shadowOf(withdraw).receiveResult(toAreas, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
        assertEquals("工商银行北京朝阳支行", text(withdraw, R.id.btn_withdraw_branch_bank));

        // Withdraws 260 of the 500 available.
        ClinicServer.Request apply = apply(withdraw, "260");
        assertEquals("z1", apply.params.get("bankid"));
        assertEquals("4", apply.params.get("banklevel"));
        assertEquals("260", apply.params.get("amount"));
        assertEquals("钱医生", apply.params.get("true_name"));

        IncomeActivity income = openIncome(WITHDRAW_MOBILE);
        // 500 − 260 leaves 240 available, and the 260 moves to frozen.
        assertEquals("240.00", text(income, R.id.tv_income_money));
        assertEquals("260.00", text(income, R.id.tv_income_freeze_money));
        // a second withdrawal takes from what is left and adds to what waits
        WithDrawActivity again = withdrawForm();
        assertEquals("可提现金额 240 元", ((EditText) again.findViewById(R.id.et_withdraw_money)).getHint().toString());
        branch(again);
        apply(again, "100");
        income = openIncome(WITHDRAW_MOBILE);
        // 240 − 100 = 140 available; 260 + 100 = 360 frozen.
        assertEquals("140.00", text(income, R.id.tv_income_money));
        assertEquals("360.00", text(income, R.id.tv_income_freeze_money));
        WithDrawListActivity bills = open(WithDrawListActivity.class, new Intent());
        // The under-review row found first carries the first withdrawal, shown as -260.
        View bill = row(bills, R.id.lv_withdraw_list, "审核中");
        assertEquals("-260", ((TextView) bill.findViewById(R.id.tv_item_withdraw_list_amount)).getText().toString());
    }

    @Test
    public void theWithdrawFormRefusesAMissingBankABadCardAnEmptyOrTooLargeAmountAndAWrongCode() {
        loginAs(WITHDRAW_MOBILE);
        // Opened directly with only a money extra and no bank chosen, so the branch button refuses
        // with a toast instead of opening the picker.
        WithDrawActivity noBank = open(WithDrawActivity.class, new Intent().putExtra("money", "500.00"));
        noBank.findViewById(R.id.btn_withdraw_branch_bank).performClick();
        assertEquals("请先选择银行", ShadowToast.getTextOfLatestToast());
        // A whole-number extra of "500" shows as 500 in the amount hint.
        WithDrawActivity whole = open(WithDrawActivity.class, new Intent().putExtra("money", "500"));
        assertEquals("可提现金额 500 元", ((EditText) whole.findViewById(R.id.et_withdraw_money)).getHint().toString());

        WithDrawActivity withdraw = withdrawForm();
        branch(withdraw);
        // The refusals come in form order: card number, then empty amount, then more than the 500
        // available, then missing SMS code; each correction uncovers the next refusal.
        type(withdraw, R.id.et_withdraw_bankcard, "62220202");
        type(withdraw, R.id.et_withdraw_idcard, "110101198001011234");
        submit(withdraw, "请填写正确的卡号");
        type(withdraw, R.id.et_withdraw_bankcard, "6222020200112233445");
        submit(withdraw, "请填写提现金额");
        type(withdraw, R.id.et_withdraw_money, "501");
        submit(withdraw, "您最多只能提现500元");
        type(withdraw, R.id.et_withdraw_money, "50");
        submit(withdraw, "请填写手机验证码");

        withdraw.findViewById(R.id.btn_withdraw_smscode).performClick();
        idleUntil(() -> server.verifyCode(WITHDRAW_MOBILE) != null);
        // Types whichever of the two codes differs from the server's, so the code is wrong
        // whatever the server chose.
        type(withdraw, R.id.et_withdraw_smscode, server.verifyCode(WITHDRAW_MOBILE).equals("123456") ? "654321" : "123456");
        int before = posts("/api/withdraw/applyWithdraw");
        withdraw.findViewById(R.id.btn_title_bar_right).performClick();
        // The wrong code still reaches the server; its refusal comes back as a toast and the form
        // stays open.
        posted("/api/withdraw/applyWithdraw", before);
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(withdraw.isFinishing());
    }

    @Test
    public void aDoctorWithoutAnOpenServiceIsSentToTheClinicSettingsInsteadOfWithdrawing() {
        // This account has no open service, so withdrawing shows a refusal dialog whose confirm
        // button starts the clinic settings.
        IncomeActivity income = openIncome("13800000002");
        income.findViewById(R.id.btn_income_withdraw).performClick();
        AlertDialog refused = shownDialog();
        assertEquals("在您开通了服务，且完成了首次问诊才可进行提现！", shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(DoctorSettingActivity.class.getName(), started(DoctorSettingActivity.class).getComponent().getClassName());
    }

    @Test
    public void billsFilterByTypeAndLoadTheNextPageOnAPullUp() {
        loginAs(DOCTOR_MOBILE);
        WithDrawListActivity bills = open(WithDrawListActivity.class, new Intent());
        View refused = row(bills, R.id.lv_withdraw_list, "已拒绝");
        assertEquals("已拒绝:银行卡号与姓名不符", ((TextView) refused.findViewById(R.id.tv_item_withdraw_list_status)).getText().toString());
        assertEquals("-100.00", ((TextView) refused.findViewById(R.id.tv_item_withdraw_list_amount)).getText().toString());
        assertEquals("15.00", ((TextView) row(bills, R.id.lv_withdraw_list, "推广收入").findViewById(R.id.tv_item_withdraw_list_amount)).getText().toString());
        ListView rows = list(bills, R.id.lv_withdraw_list);
        // The first page shows 20 bills; the adapter's count has one extra entry, hence minus one.
        assertEquals(20, rows.getAdapter().getCount() - 1);
        int loads = posts("/api/doctor_account/getBillList");
        // A pull of -400 drags the list upward from its end, which asks for page 2; that page adds
        // one bill, making 21.
        pull(bills.findViewById(R.id.lv_withdraw_list), -400);
        assertEquals("2", posted("/api/doctor_account/getBillList", loads).params.get("page"));
        idleUntil(() -> rows.getAdapter().getCount() - 1 == 21);

        // Each filter is its dialog label, the type code the server must receive, and the rows
        // expected back.
        String[][] filters = {{"视频看诊", "2", "4"}, {"图文咨询", "1", "7"}, {"提现", "3", "7"}};
        for (String[] filter : filters) {
            int before = posts("/api/doctor_account/getBillList");
            bills.findViewById(R.id.btn_title_bar_right).performClick();
            AlertDialog types = shownDialog();
            // Dialog positions follow this label list, so a label's index picks its item; for
            // example, 视频看诊 is item 1.
            shadowOf(types).clickOnItem(java.util.Arrays.asList("全部分类", "视频看诊", "图文咨询", "提现").indexOf(filter[0]));
            ClinicServer.Request read = posted("/api/doctor_account/getBillList", before);
            assertEquals(filter[1], read.params.get("type"));
            // Changing the filter starts again from page 1, even after the pull-up reached page 2.
            assertEquals("1", read.params.get("page"));
            idleUntil(() -> rows.getAdapter().getCount() - 1 == Integer.parseInt(filter[2]));
            // The title button then shows the chosen filter's label.
            assertEquals(filter[0], text(bills, R.id.btn_title_bar_right));
        }
    }

    @Test
    public void aWithdrawPushOpensTheBillsThroughTheHomeScreen() {
        loginAs(DOCTOR_MOBILE);
        // A push whose next step is withdrawDetail is broadcast first; the home screen it starts
        // goes on to open the bill list.
        MyApplication.getAppContext().sendBroadcast(MainReceiver.buildIntent(1000, new NextIntent("withdrawDetail", "w3")));
        home(started(DoctorHomeActivity.class));
        assertEquals(WithDrawListActivity.class.getName(), started(WithDrawListActivity.class).getComponent().getClassName());
    }
}
