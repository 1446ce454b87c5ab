package com.renvovex.oliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvovex.oliao.ui.activity.AccountReduceActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import oliao.server.ServerStandIn.User;

public class WithdrawTest extends AppTestBase {
	private User user;

	@Before
	public void balance() {
		user = server.addUser("13800000001", "secret1", "小明");
		user.useraccount = 50;
		logIn("13800000001", "secret1");
	}

	/** Opens the withdrawal screen and waits for the balance from the server */
	private AccountReduceActivity openWithdraw() {
		AccountReduceActivity screen = Robolectric.buildActivity(AccountReduceActivity.class).setup().get();
		waitFor(() -> ((TextView) screen.findViewById(R.id.txt_useraccount)).getText().toString().equals("50.0"));
		return screen;
	}

	private static void clickInDialog(Dialog dialog, int id) {
		assertTrue(dialog.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bindAlipayThenWithdrawThirtyAndStayLocked() {
		AccountReduceActivity screen = openWithdraw();
		type(screen, R.id.id_edit_money, "30");
		click(screen, R.id.btn_ok_accountreduce);
		Dialog bind = ShadowDialog.getLatestDialog();
		assertEquals("您好，提现需要绑定支付宝账号", ((TextView) bind.findViewById(R.id.dialog_title)).getText().toString());
		clickInDialog(bind, R.id.dialog_right_btn);
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.dialog_content)).setText("ming@alipay.com");
		clickInDialog(input, R.id.dialog_right_btn);
		waitForToast("成功绑定支付宝账号");
		assertEquals("ming@alipay.com", app.getProperties("useremail"));
		assertEquals("ming@alipay.com", user.useremail);
		assertTrue(user.pickRequests.isEmpty());

		click(screen, R.id.btn_ok_accountreduce);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("尊敬的偶聊用户您好，您提现金额为30.0元，将在三个工作日内转入账号ming@alipay.com，是否提现？",
				((TextView) confirm.findViewById(R.id.dialog_title)).getText().toString());
		clickInDialog(confirm, R.id.dialog_right_btn);
		waitForToast("提现申请已经提交，处理中...");
		assertFalse(confirm.isShowing());
		assertEquals(1, user.pickstatus);
		assertEquals(30.0, user.pickRequests.get(0).money, 0);
		assertEquals("小明", user.pickRequests.get(0).username);

		Button again = openWithdraw().findViewById(R.id.btn_ok_accountreduce);
		waitFor(() -> !again.isClickable());
		assertEquals("正在处理中...", again.getText().toString());
	}

	/** Taps the dialog's confirm button, then its cancel button before the reply arrives */
	private static void confirmThenCancel(Dialog dialog) {
		assertTrue(dialog.findViewById(R.id.dialog_right_btn).performClick());
		assertTrue(dialog.findViewById(R.id.dialog_left_btn).performClick());
	}

	@Test
	public void cancelledBeforeTheReplyOrRefusedByTheServer() {
		AccountReduceActivity screen = openWithdraw();
		type(screen, R.id.id_edit_money, "30");
		click(screen, R.id.btn_ok_accountreduce);
		clickInDialog(ShadowDialog.getLatestDialog(), R.id.dialog_right_btn);
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.dialog_content)).setText("ming@alipay.com");
		confirmThenCancel(input);
		waitForToast("成功绑定支付宝账号");
		assertEquals("ming@alipay.com", app.getProperties("useremail"));

		// the balance was spent meanwhile: the server refuses, the screen says so and can be used again
		user.useraccount = 20;
		click(screen, R.id.btn_ok_accountreduce);
		Dialog confirm = ShadowDialog.getLatestDialog();
		clickInDialog(confirm, R.id.dialog_right_btn);
		waitForToast("提现金额超出账户余额");
		clickInDialog(confirm, R.id.dialog_left_btn);
		Button commit = screen.findViewById(R.id.btn_ok_accountreduce);
		assertTrue(commit.isClickable());
		assertEquals("提现", commit.getText().toString());

		type(screen, R.id.id_edit_money, "20");
		click(screen, R.id.btn_ok_accountreduce);
		confirmThenCancel(ShadowDialog.getLatestDialog());
		waitForToast("提现申请已经提交，处理中...");
		assertEquals(20.0, user.pickRequests.get(0).money, 0);
	}

	@Test
	public void aWithdrawalTheServerNeverGetsCanBeTriedAgain() {
		user.useremail = "ming@alipay.com";
		logIn("13800000001", "secret1");
		AccountReduceActivity screen = openWithdraw();
		type(screen, R.id.id_edit_money, "30");
		click(screen, R.id.btn_ok_accountreduce);
		server.stop();
		clickInDialog(ShadowDialog.getLatestDialog(), R.id.dialog_right_btn);
		waitForToast("提现申请提交失败");
		Button commit = screen.findViewById(R.id.btn_ok_accountreduce);
		assertTrue(commit.isClickable());
		assertEquals("提现", commit.getText().toString());
	}

	@Test
	public void emptyTooLargeOrNotTenfoldAmountsAreRefused() {
		AccountReduceActivity screen = openWithdraw();
		Dialog before = ShadowDialog.getLatestDialog();
		click(screen, R.id.btn_ok_accountreduce);
		waitForToast("请输入提现金额");
		type(screen, R.id.id_edit_money, "60");
		click(screen, R.id.btn_ok_accountreduce);
		waitForToast("提现金额超出用户余额");
		type(screen, R.id.id_edit_money, "25");
		click(screen, R.id.btn_ok_accountreduce);
		waitForToast("提现金额请输入10、20、30...");
		assertEquals(before, ShadowDialog.getLatestDialog());
		assertEquals(0, user.pickstatus);
	}
}
