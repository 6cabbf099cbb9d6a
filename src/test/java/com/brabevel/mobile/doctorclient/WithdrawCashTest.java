/*
 * Covers WithdrawCashActivity from the profile through the server. A withdrawal lowers the balance
 * the profile shows, and the form refuses empty fields and amounts above a known balance. The help
 * menu's sheet starts a call, and the records list pages, retries a failed page and reloads on a
 * pull. Amounts are in fen, so a 100 yuan payment shows as 10000分 and as 可提现余额：100.00元. The test
 * reuses freshUser, pay, call, rows, row and scrollToEnd from ShoukuanTest, and submit fills the
 * form fields by position.
 */
package com.brabevel.mobile.doctorclient;

import static com.brabevel.mobile.doctorclient.ShoukuanTest.*;
import static com.brabevel.mobile.doctorclient.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brabevel.mobile.doctorclient.activities.IndexActivity;
import com.brabevel.mobile.doctorclient.activities.WithdrawCashActivity;
import com.brabevel.mobile.doctorclient.models.AccountDetail;
import com.brabevel.mobile.doctorclient.models.CashRecord;
import com.brabevel.mobile.doctorclient.models.CashRecordWrapper;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.models.User;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.widgets.PullToRefreshView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Withdraw from the profile: balance, form (amount in fen, like the balance), customer-service sheet, records. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawCashTest {

	@Test
	public void aWithdrawalFromTheProfileLowersItsBalanceAndShowsAsARecord() throws Exception {
		User u = freshUser();
		pay(u.getToken(), 100);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.findViewById(R.id.tab_profile).performClick();
		// The profile shows the balance in fen; 100 yuan paid is 10000分.
		waitFor(() -> "10000分".equals(text(index, R.id.tv_account_val)));
		index.findViewById(R.id.btn_withdrawal).performClick();
		WithdrawCashActivity w = Robolectric.buildActivity(WithdrawCashActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
		assertEquals("可提现余额：100.00元", text(w, R.id.tv_available));
		// The one row is the incoming payment.
		waitFor(() -> rows(w) == 1);

		submit(w, "张三", "6222020200112233", "中国工商银行", "北京分行", "2500");
		// 2500 fen withdrawn from 10000 leaves 7500, which the screen shows as 75.00元.
		waitFor(() -> "7500分".equals(text(index, R.id.tv_account_val)));
		assertEquals("可提现余额：75.00元", text(w, R.id.tv_available));
		waitFor(() -> rows(w) == 2);
		// The newest record, the withdrawal, comes first.
		assertEquals("-2500 提现 提现中", cells(w, 0));
		// Reads the record from the server to check that the card fields went out as typed.
		CashRecord sent = ShoukuanTest.<CashRecordWrapper>call(URIUtil.getCashRecords(u.getToken(), 1, 20), CashRecordWrapper.class).list.get(0);
		assertEquals("张三 6222020200112233 中国工商银行 北京分行", sent.cardUser + " " + sent.cardNo + " " + sent.bankName + " " + sent.bankAdd);
	}

	@Test
	public void anEmptyFieldOrAnAmountAboveTheBalanceIsRefusedAndHelpCallsCustomerService() throws Exception {
		User u = freshUser();
		pay(u.getToken(), 51);
		// The account detail goes into the intent, so the screen knows the balance of 5100 fen
		// from the 51 yuan payment.
		AccountDetail detail = call(URIUtil.getAccountInfo(u.getToken()), AccountDetail.class);
		WithdrawCashActivity w = open(detail);
		// Only the first empty field, the card holder, is reported; the next try leaves just the
		// branch empty, so the branch is reported.
		submit(w, "", "", "", "", "");
		assertEquals("请输入持卡人姓名", ShadowToast.getTextOfLatestToast());
		submit(w, "张三", "6222", "中国银行", "", "100");
		assertEquals("请输入开户支行", ShadowToast.getTextOfLatestToast());
		// 5101 is one fen over the 5100 balance.
		submit(w, "张三", "6222", "中国银行", "上海分行", "5101");
		assertEquals("提现金额不能超过可提现余额", ShadowToast.getTextOfLatestToast());
		// without the balance (the profile had none yet) the server refuses it
		WithdrawCashActivity blind = open(null);
		// The balance reads 0.00元 yet the form still sends, so the refusal comes back
		// asynchronously as a toast.
		assertEquals("可提现余额：0.00元", text(blind, R.id.tv_available));
		submit(blind, "张三", "6222", "中国银行", "上海分行", "5101");
		waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));

		shadowOf(w).clickMenuItem(R.id.menu_item_withdraw_help);
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.tv_call_customer).performClick();
		Intent dial = shadowOf(w).getNextStartedActivity();
		// Action and number are compared together as one string; the sheet closes after the tap.
		assertEquals(Intent.ACTION_CALL + " tel:4000000000", dial.getAction() + " " + dial.getDataString());
		assertFalse(sheet.isShowing());
	}

	@Test
	public void theRecordsLoadTheNextPageAtTheirEndAndAPullShowsANewWithdrawal() throws Exception {
		User u = freshUser();
		String token = u.getToken();
		pay(token, 100);
		// Twenty withdrawals of 100 fen on top of the 10000 fen payment make 21 records, one more
		// than a page of 20.
		for (int i = 0; i < 20; i++) {
			call(URIUtil.getWithdrawal(token, "张三", "6222", "中国银行", "北京分行", 100), AccountDetail.class);
		}
		WithdrawCashActivity w = open(null);
		waitFor(() -> rows(w) == 20);
		// the server refuses the next page (the session has run out there): the footer offers to try that page again
		Session.save(new Gson().fromJson("{\"token\":\"expired\"}", User.class), false);
		TextView footer = scrollToEnd((ListView) w.findViewById(R.id.inner_list));
		waitFor(() -> "加载失败，点击重试".equals(footer.getText().toString()));
		// The valid user is saved back before the retry, which asks for the same page again.
		Session.save(u, false);
		footer.performClick();
		waitFor(() -> rows(w) == 21);
		// The oldest record, the payment of +10000, is last.
		assertEquals("+10000 转入 入账成功", cells(w, 20));
		// After the last page the footer reads 已加载全部.
		assertEquals("已加载全部", footer.getText().toString());

		call(URIUtil.getWithdrawal(token, "张三", "6222", "中国银行", "北京分行", 300), AccountDetail.class);
		((PullToRefreshView) w.findViewById(R.id.pull_refresh_view)).refresh();
		// A pull reloads from page 1: again 20 rows, with the new 300 fen withdrawal first.
		waitFor(() -> rows(w) == 20 && cells(w, 0).startsWith("-300 "));
	}

	/** A record row's amount, kind and status. */
	private static String cells(Activity w, int i) {
		View row = row(w, i);
		// Joins amount, kind and status with spaces, for example "-2500 提现 提现中".
		return text(row, R.id.tv_amount) + " " + text(row, R.id.tv_op_type) + " " + text(row, R.id.tv_status);
	}

	private static WithdrawCashActivity open(AccountDetail detail) {
		// Starts the screen with detail as its data extra; null leaves it with no known balance.
		return Robolectric.buildActivity(WithdrawCashActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WithdrawCashActivity.class).putExtra("data", detail)).setup().get();
	}

	/** Fills card holder, card number, bank, branch and amount, then taps 提现. */
	static void submit(Activity w, String... fields) {
		// fields are matched to these five ids in order, so at least five must be given.
		int[] ids = { R.id.et_card_user, R.id.et_card_no, R.id.et_bank_name, R.id.et_bank_add, R.id.et_money };
		for (int i = 0; i < ids.length; i++) {
			((EditText) w.findViewById(ids[i])).setText(fields[i]);
		}
		w.findViewById(R.id.btn_withdraw).performClick();
	}
}
