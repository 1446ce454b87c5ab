package com.renvovex.oliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovex.oliao.ui.activity.AccountAddActivity;
import com.renvovex.oliao.ui.activity.MyDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import billing.BillingStandIn;
import oliao.server.ServerStandIn.Detail;
import oliao.server.ServerStandIn.User;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TopUpTest extends AppTestBase {

	@Test
	public void unpaidTopUpChangesNothingAndAPaidOneIsRecorded() {
		User user = server.addUser("13800000001", "secret1", "小明");
		user.useremail = "ming@alipay.com";
		user.useraccount = 5;
		logIn("13800000001", "secret1");
		AccountAddActivity screen = Robolectric.buildActivity(AccountAddActivity.class).setup().get();
		type(screen, R.id.id_edit_money, "50");
		click(screen, R.id.btn_ok_accountadd);
		waitForToast("支付未完成，充值没有成功");
		assertEquals(5.0, user.useraccount, 0);
		assertTrue(user.details.isEmpty());
		assertFalse(screen.isFinishing());

		BillingStandIn.setAnswerPaid(true);
		// an amount the server refuses: its message, and the screen stays
		type(screen, R.id.id_edit_money, "0.004");
		click(screen, R.id.btn_ok_accountadd);
		waitForToast("充值金额错误");
		assertFalse(screen.isFinishing());
		assertEquals(5.0, user.useraccount, 0);
		type(screen, R.id.id_edit_money, "50");
		click(screen, R.id.btn_ok_accountadd);
		waitForToast("充值成功");
		assertTrue(screen.isFinishing());
		assertEquals(55.0, user.useraccount, 0);
		Detail record = user.details.get(0);
		assertEquals("2", record.type);
		assertEquals(50.0, record.money, 0);
		assertEquals("ming@alipay.com", record.account);

		// the details screen shows the top-up and the new balance
		MyDetailsActivity details = Robolectric.buildActivity(MyDetailsActivity.class).setup().get();
		ListView list = details.findViewById(R.id.id_list_details);
		waitFor(() -> list.getChildCount() == 1);
		TextView row = list.getChildAt(0).findViewById(R.id.content_details);
		assertEquals("您从账户ming@alipay.com向偶聊充值50.0元。", row.getText().toString());
		((ViewPager) details.findViewById(R.id.viewpager)).setCurrentItem(2);
		TextView header = details.findViewById(R.id.id_txt_details);
		assertEquals("账号余额\n55.0\n元", header.getText().toString());
	}
}
