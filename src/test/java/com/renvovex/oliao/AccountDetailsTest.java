/*
 * Tests the account-details screen and call billing. Each test creates a caller and a host on the
 * server, uploads call records through ApiClent.addMyDetails, logs in through the login screen,
 * then checks MyDetailsActivity's list, its three-page header and the balances kept on the server.
 * The list shows ten records per page and loads the rest when scrolled to its end.
 */
package com.renvovex.oliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovex.oliao.bean.AccountEntity;
import com.renvovex.oliao.tools.ApiClent;
import com.renvovex.oliao.ui.activity.AccountAddActivity;
import com.renvovex.oliao.ui.activity.AccountReduceActivity;
import com.renvovex.oliao.ui.activity.MyDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import oliao.server.ServerStandIn.Detail;
import oliao.server.ServerStandIn.User;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountDetailsTest extends AppTestBase {
	/**
	 * caller pays for the calls, host receives the income.
	 */
	private User caller, host;

	@Before
	public void users() {
		caller = server.addUser("13800000001", "secret1", "小明");
		host = server.addUser("13800000002", "secret2", "主播");
	}

	/** Sends an ApiClent call and waits for its reply (the entity, or the failure text or exception) */
	private static Object reply(java.util.function.Consumer<ApiClent.ClientCallback> request) {
		// A one-element array lets the anonymous callback store a result the method can read;
		// waitFor polls until it is non-null, so a success carrying null would end in the timeout
		// assertion.
		Object[] reply = new Object[1];
		request.accept(new ApiClent.ClientCallback() {
			public void onSuccess(Object data) { reply[0] = data; }
			public void onFailure(String message) { reply[0] = message; }
			public void onError(Exception e) { reply[0] = e; }
		});
		waitFor(() -> reply[0] != null);
		return reply[0];
	}

	/** Uploads the record of a paid call of stime from caller to host, as CallOutActivity does when it ends */
	private void call(String stime) {
		// The record lands on the caller with type "1" and on the host with type "0", as the third
		// test checks; the time argument is the current clock in milliseconds.
		reply(cb -> ApiClent.addMyDetails(String.valueOf(caller.clientid), String.valueOf(host.clientid),
				host.username, String.valueOf(System.currentTimeMillis()), stime, "1", "", 0.0, cb));
	}

	private MyDetailsActivity openDetails() {
		MyDetailsActivity details = Robolectric.buildActivity(MyDetailsActivity.class).setup().get();
		ListView list = details.findViewById(R.id.id_list_details);
		// Returns only once the first page of records has reached the adapter.
		waitFor(() -> list.getAdapter().getCount() > 0);
		return details;
	}

	private static String header(MyDetailsActivity details, int page) {
		((ViewPager) details.findViewById(R.id.viewpager)).setCurrentItem(page);
		return ((TextView) details.findViewById(R.id.id_txt_details)).getText().toString();
	}

	private static String row(ListView list, int position) {
		// getChildAt counts from the first visible row, so position is on-screen and matches the
		// record only while the list is at its top.
		return ((TextView) list.getChildAt(position).findViewById(R.id.content_details)).getText().toString();
	}

	@Test
	public void detailsShowRecordsPagedByTenHeaderPagesAndButtons() {
		// Twelve calls of 30 s each cost one started minute at 1.0, so the balance falls from 100
		// to 88.
		caller.useraccount = 100;
		for (int i = 0; i < 12; i++) {
			call("00:30");
		}
		logIn("13800000001", "secret1");
		MyDetailsActivity details = openDetails();
		ListView list = details.findViewById(R.id.id_list_details);
		// Only the first page of ten out of twelve records loads at first.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("向主播主播播出电话，通话共计0分30秒,本次通话共计消费1.0元。", row(list, 0));
		// Twelve 30-second calls count as twelve minutes because each started minute counts whole.
		assertEquals("共计通话\n12\n分钟", header(details, 0));
		// Selecting the last row loads the next page, which adds the remaining two.
		list.setSelection(9);
		waitFor(() -> list.getAdapter().getCount() == 12);

		LinearLayout dots = details.findViewById(R.id.ll);
		assertEquals("累计收入\n0.0\n元", header(details, 1));
		assertEquals("账号余额\n88.0\n元", header(details, 2));
		// After header(details, 2) the shown page's dot is disabled and the others are enabled.
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(2).isEnabled());
		// tapping the first dot shows the first page
		assertTrue(dots.getChildAt(0).performClick());
		assertEquals("共计通话\n12\n分钟", ((TextView) details.findViewById(R.id.id_txt_details)).getText().toString());
		assertFalse(dots.getChildAt(0).isEnabled());

		// Each button must start its own activity; waitForStarted takes the intents in order.
		click(details, R.id.add_account_btn);
		assertEquals(AccountAddActivity.class.getName(), waitForStarted(details).getComponent().getClassName());
		click(details, R.id.reduce_account_btn);
		assertEquals(AccountReduceActivity.class.getName(), waitForStarted(details).getComponent().getClassName());
	}

	@Test
	public void aFailedLoadMoreIsAskedAgainOnTheNextScroll() throws Exception {
		// Zero-length calls cost nothing, so no balance is set here.
		for (int i = 0; i < 12; i++) {
			call("00:00");
		}
		logIn("13800000001", "secret1");
		MyDetailsActivity details = openDetails();
		ListView list = details.findViewById(R.id.id_list_details);
		int port = server.port();
		// The port is saved so the restarted server keeps the same BASE_URL.
		server.stop();
		list.setSelection(9);
		waitForToast("获取数据失败");
		server.start(port);
		// Scrolling to the same spot must request the page again: the failure must not have marked
		// it loaded or left a request pending.
		list.setSelection(9);
		waitFor(() -> list.getAdapter().getCount() == 12);
	}

	@Test
	public void paidCallChargesStartedMinutesAndPaysTheHostEightyPercent() {
		caller.useraccount = 10;
		// Trace: 1:05 is two started minutes (2.0) and 0:59 is one (1.0), so 10 - 3 = 7 remains
		// and both sides get 3 minutes; the host earns 80%, 1.6 + 0.8 = 2.4.
		call("01:05");
		call("00:59");
		assertEquals(7.0, caller.useraccount, 0);
		assertEquals(3, caller.sumtime);
		assertEquals(0.0, caller.income, 0);
		assertEquals(2.4, host.useraccount, 0);
		assertEquals(2.4, host.income, 0);
		assertEquals(3, host.sumtime);
		// details.get(0) is the first upload, the 1:05 call.
		Detail paid = caller.details.get(0), earned = host.details.get(0);
		assertEquals("1", paid.type);
		assertEquals(2.0, paid.money, 0);
		assertEquals("0", earned.type);
		assertEquals(1.6, earned.money, 0);
		assertEquals("小明", earned.username);

		logIn("13800000002", "secret2");
		MyDetailsActivity details = openDetails();
		ListView list = details.findViewById(R.id.id_list_details);
		// The screen lists the newest record first, so the 0:59 call is row 0.
		assertEquals("接听用户小明通话共计0分59秒,本次通话共计收入0.8元。", row(list, 0));
		assertEquals("接听用户小明通话共计1分5秒,本次通话共计收入1.6元。", row(list, 1));
		assertEquals("共计通话\n3\n分钟", header(details, 0));
		assertEquals("累计收入\n2.4\n元", header(details, 1));
		assertEquals("账号余额\n2.4\n元", header(details, 2));

		// the profile's balance check before a call: less than one minute's price can't call
		caller.useraccount = 0.5;
		AccountEntity poor = (AccountEntity) reply(cb -> ApiClent.getUserAccountStatusById(String.valueOf(caller.clientid), cb));
		// With 0.5 left the status is 0.
		assertEquals(0, poor.status);
		AccountEntity rich = (AccountEntity) reply(cb -> ApiClent.getUserAccountStatusById(String.valueOf(host.clientid), cb));
		// The host's 2.4 gives status 1, and topbean carries the balance itself.
		assertEquals(1, rich.status);
		assertEquals(2.4, rich.topbean.useraccount, 0);
	}
}
