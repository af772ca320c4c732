/*
 * Collects a withdrawal request: the user picks a bank from a server-fetched list, picks a branch
 * in BankAreaListActivity, fills in card number, ID number, amount and SMS code, then submits
 * everything to the withdraw API. The fields bank and branchBank hold shared selection state.
 * Choosing a new bank resets branchBank, the branch screen opens only once the bank has id, type
 * and level, and submission sends only the branch's fields. The amount is capped by the whole-yuan
 * balance passed in the "money" extra. A successful SMS-code request starts a 60-second countdown
 * on the code button.
 */
package com.rendaro.netdoctor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.Bank;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.util.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithDrawActivity extends BaseActivity {
	private Context context = this;
	private Button bankButton;
	private Dialog bankDialog;
	/**
	 * Selected bank from the dialog; its empty fields gate both the branch screen and submission.
	 */
	private Bank bank = new Bank();
	/**
	 * Selected branch returned by BankAreaListActivity; replaced with an empty Bank whenever a
	 * different bank is chosen.
	 */
	private Bank branchBank = new Bank();
	private Button branchBankButton;
	private int maxMoney = 0;
	private EditText bankCardEdit, idCardEdit;
	private EditText moneyEdit, smsCodeEdit;
	private Button smsButton;
	private String phone;
	private String doctorName;

	@Override
	protected void initViews() {

		findViewById(R.id.iv_title_bar_left).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TextView textView = (TextView) findViewById(R.id.tv_title_bar_title);
		textView.setText("提现");
		Button rightButton = (Button) findViewById(R.id.btn_title_bar_right);
		rightButton.setText("提交");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				submitWithdraw();
			}
		});

		SharedPreferences prefs = AppPrefs.getPrefs();
		phone = prefs.getString("key_user_name", "");
		final TextView phoneView = (TextView) findViewById(R.id.tv_withdraw_mobile);
		phoneView.setText(CommonUtil.maskPhone(phone));

		bankButton = (Button) findViewById(R.id.btn_withdraw_bank);
		bankButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadBanks();
			}
		});

		branchBankButton = (Button) findViewById(R.id.btn_withdraw_branch_bank);
		branchBankButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// All three fields must be set because the whole bank object is handed to the
				// branch screen as its "data" extra.
				if (!TextUtils.isEmpty(bank.id)
						&& !TextUtils.isEmpty(bank.banktype)
						&& !TextUtils.isEmpty(bank.level)) {
					chooseBranchBank();
				} else {
					Toast.makeText(MyApplication.getAppContext(), "请先选择银行",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		smsButton = (Button) findViewById(R.id.btn_withdraw_smscode);
		smsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				requestSmsCode();
			}
		});

		bankCardEdit = (EditText) findViewById(R.id.et_withdraw_bankcard);
		idCardEdit = (EditText) findViewById(R.id.et_withdraw_idcard);
		smsCodeEdit = (EditText) findViewById(R.id.et_withdraw_smscode);

		// These reset buttons are routed to this activity's own onClick, which clears the matching
		// field by view id.
		findViewById(R.id.btn_et_withdraw_reset_bankcard).setOnClickListener(
				this);
		findViewById(R.id.btn_et_withdraw_reset_idcard)
				.setOnClickListener(this);
		findViewById(R.id.btn_et_withdraw_reset_money).setOnClickListener(this);
		findViewById(R.id.btn_et_withdraw_reset_smscode).setOnClickListener(
				this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_withdraw);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String money = intent.getStringExtra("money");
		if (money != null) {
			// Keeps only the whole-yuan part of the passed balance, so "123.45" gives maxMoney
			// 123. With no "money" extra, maxMoney stays 0 and every amount fails the cap check in
			// submitWithdraw.
			int index = money.indexOf(".");
			if (index >= 0) {
				money = money.substring(0, index);
			}
			maxMoney = Integer.parseInt(money);
		}

		moneyEdit = (EditText) findViewById(R.id.et_withdraw_money);
		moneyEdit.setHint("可提现金额 " + maxMoney + " 元");

		SharedPreferences prefs = AppPrefs.getPrefs();
		doctorName = prefs.getString("key_user_doctorname", "");
		TextView doctorNameView = (TextView) findViewById(R.id.tv_withdraw_name);
		doctorNameView.setText(doctorName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_et_withdraw_reset_bankcard:
			bankCardEdit.setText("");
			break;
		case R.id.btn_et_withdraw_reset_idcard:
			idCardEdit.setText("");
			break;
		case R.id.btn_et_withdraw_reset_money:
			moneyEdit.setText("");
			break;
		case R.id.btn_et_withdraw_reset_smscode:
			smsCodeEdit.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with one toast, so only the
	 * earliest problem is reported.
	 */
	private void submitWithdraw() {
		String smsCode = smsCodeEdit.getText().toString().trim();
		String bankCard = bankCardEdit.getText().toString().trim();
		String idcard = idCardEdit.getText().toString().trim();
		String phone_mob = phone;
		int amount = -1;
		try {
			// A non-integer entry keeps amount at -1; for example "12.5" or an empty field fails
			// parsing and is reported as a missing amount below.
			amount = Integer.parseInt(moneyEdit.getText().toString().trim());
		} catch (NumberFormatException n) {

		}
		if (TextUtils.isEmpty(bank.id) || TextUtils.isEmpty(bank.banktype)
				|| TextUtils.isEmpty(bank.level)) {
			Toast.makeText(MyApplication.getAppContext(), "请选择银行",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(branchBank.id)
				|| TextUtils.isEmpty(branchBank.banktype)
				|| TextUtils.isEmpty(branchBank.level)) {

			Toast.makeText(MyApplication.getAppContext(), "请选择开户支行",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(bankCard)) {
			Toast.makeText(MyApplication.getAppContext(), "请填写卡号",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!CommonUtil.isBankCard(bankCard)) {
			Toast.makeText(MyApplication.getAppContext(), "请填写正确的卡号",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(doctorName)) {
			Toast.makeText(MyApplication.getAppContext(), "请填写姓名",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(idcard)) {
			Toast.makeText(MyApplication.getAppContext(), "请填写身份证号",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (amount <= 0) {
			Toast.makeText(MyApplication.getAppContext(), "请填写提现金额",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Example: with maxMoney 123, an amount of 124 is rejected and 123 passes.
		if (amount > maxMoney) {
			Toast.makeText(MyApplication.getAppContext(),
					"您最多只能提现" + maxMoney + "元", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(smsCode)) {
			Toast.makeText(MyApplication.getAppContext(), "请填写手机验证码",
					Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("VerifyCode", smsCode);
		params.put("phone_mob", phone_mob);
		params.put("bankcard_id", bankCard);
		params.put("indentity_id", idcard);
		params.put("amount", String.valueOf(amount));
		params.put("true_name", doctorName);
		// The bank identifiers sent are the branch's, not the top-level bank's.
		params.put("bankid", branchBank.id);
		params.put("banktype", branchBank.banktype);
		params.put("banklevel", branchBank.level);

		requestApi("/api/withdraw/applyWithdraw", params, this);
	}

	@Override
	public void onResponse(String response) {
		super.onResponse(response);
		// The success flag is read only after the base handling, so the screen closes just on a
		// successful submission.
		if (requestSucceeded) {
			Toast.makeText(MyApplication.getAppContext(), "提现申请提交成功",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	// 选择银行
	private void loadBanks() {
		PathCallback callback = new PathCallback() {
			@Override
			public void onResponse(String response) {
				// The dialog is dismissed before parsing so it also closes when the result is
				// rejected or has no data.
				dismissDialog();
				BaseRequest baseRequest = new BaseRequest();
				HttpRequestResponse httpRequestResponse = baseRequest
						.parseResponse(response);
				if (!httpRequestResponse.result || httpRequestResponse.data == null) {
					return;
				}
				Gson gson = new Gson();
				List<Bank> banks = gson.fromJson(httpRequestResponse.data,
						new TypeToken<List<Bank>>() {
						}.getType());
				// An empty or null bank list shows nothing, leaving the bank button unchanged.
				if (banks != null && !banks.isEmpty()) {
					showBankDialog(banks);
				}
			}
		};
		requestApi("/api/common/getBankData", null, callback);
	}

	private void chooseBranchBank() {
		Intent intent = new Intent(MyApplication.getAppContext(),
				BankAreaListActivity.class);
		intent.putExtra("data", bank);
		// Request code 0 is the one onActivityResult matches to take the chosen branch.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		if (result == RESULT_OK) {
			if (request == 0) {
				Bank tmp = (Bank) data.getSerializableExtra("data");
				// A result without a Bank extra leaves the earlier branch selection in place.
				if (tmp != null) {
					branchBank = tmp;
					branchBankButton.setText(branchBank.name);
				}
			}
		}
	}

	// 选择银行
	private void showBankDialog(final List<Bank> banks) {
		if (banks != null) {
			final String[] names = new String[banks.size()];
			for (int i = 0; i < banks.size(); i++) {
				names[i] = banks.get(i).name;
			}
			bankDialog = new AlertDialog.Builder(context).setItems(names,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							// Tapping the last entry only dismisses the dialog and selects
							// nothing. For example, with 5 names, index 4 closes it and indices 0
							// to 3 pick a bank.
							if (names.length - 1 == which) {
								bankDialog.dismiss();
							} else {
								bank = banks.get(which);
								bankButton.setText(bank.name);
								// A branch chosen under the previous bank no longer applies, so it
								// is cleared and submission fails until a new branch is picked.
								branchBank = new Bank();
								branchBankButton.setText("请选择");
							}
						}
					}).create();
			bankDialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the bank dialog when the activity pauses so it does not stay attached to a paused
		// screen.
		if (bankDialog != null) {
			bankDialog.dismiss();
		}
	}

	private void startCountdown() {
		smsButton.setEnabled(false);
		// The original label is captured before the countdown overwrites it, so it can be restored
		// at the end.
		final String str = smsButton.getText().toString();
		new Thread() {
			public void run() {
				// Each tick sleeps one second on the background thread and posts the label to the
				// UI thread. The first label appears after one second as "60秒" and the last is
				// "1秒", then the button is re-enabled.
				for (int i = 60; i > 0; i--) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					final int tmp = i;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							smsButton.setText(tmp + "秒");
						}
					});
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						smsButton.setEnabled(true);
						smsButton.setText(str);
					}
				});
			}
		}.start();
	}

	private void requestSmsCode() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		// Disabled while the request is in flight so repeated taps do not send several code
		// requests.
		smsButton.setEnabled(false);
		PathCallback callback = new PathCallback() {
			@Override
			public void onResponse(String response) {
				// The button is re-enabled on any response; on success startCountdown disables it
				// again straight away.
				smsButton.setEnabled(true);
				dismissDialog();
				BaseRequest baseRequest = new BaseRequest();
				HttpRequestResponse httpRequestResponse = baseRequest
						.parseResponse(response);
				if (httpRequestResponse.result) {
					startCountdown();
					Toast.makeText(MyApplication.getAppContext(), "验证码已经发送",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		requestApi("/api/withdraw/getCode", params, callback);
	}

}
