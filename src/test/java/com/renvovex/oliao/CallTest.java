/*
 * Tests voice calls between a logged-in user holding a balance of 10 and a host online at every
 * hour. UCSCall is driven from the test (remoteAnswer, incomingCall) to play the other side.
 * CallOutActivity is then checked for its texts, timer, mute and speaker, hang-up, the
 * message-list record and the detail uploaded to the server. The call timer runs on the looper
 * clock, so idleFor advances call time without real waiting.
 */
package com.renvovex.oliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovex.oliao.bean.SQLiteMsgBean;
import com.renvovex.oliao.config.UIDfineAction;
import com.renvovex.oliao.db.manager.MessageManager;
import com.renvovex.oliao.service.ConnectionService;
import com.renvovex.oliao.tools.DataTools;
import com.renvovex.oliao.ui.activity.CallOutActivity;
import com.renvovex.oliao.ui.activity.MainFragActivity;
import com.renvovex.oliao.ui.activity.UserDetailDisplayActivity;
import com.yzx.api.UCSCall;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import oliao.server.ServerStandIn;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CallTest extends AppTestBase {
	private ServerStandIn.User me, host;
	private MainFragActivity main;

	@Before
	public void hostOnline() {
		me = server.addUser("13800000001", "secret1", "小明");
		me.useraccount = 10;
		host = server.addUser("13900000002", "secret2", "主播小红");
		host.usertype = "1";
		host.authen = "认证主播";
		// Every day of the week, all day long, so the host counts as online whatever the clock
		// says.
		host.onlinedate = "每周一、二、三、四、五、六、日";
		host.onlinetime = "00:00~23:59";
		// ConnectionService is created before any login takes place.
		Robolectric.buildService(ConnectionService.class).create();
	}

	/** Logs in and opens the main screen, which connects the VoIP account. */
	private void logInToMain() {
		// The main screen is built from the intent that login started.
		main = Robolectric.buildActivity(MainFragActivity.class, logIn(me.usernum, me.userpass)).setup().get();
		assertTrue(UCSCall.isConnected());
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(CallOutActivity call, int id) {
		return text(call.getWindow().getDecorView(), id);
	}

	/** From the host's profile: call button, the dialog's call button, balance check, call screen. */
	private CallOutActivity callHostFromProfile() {
		return openCallScreen(callIntentFromProfile());
	}

	private Intent callIntentFromProfile() {
		Intent intent = new Intent().putExtra("userId", String.valueOf(host.clientid));
		UserDetailDisplayActivity profile = Robolectric.buildActivity(UserDetailDisplayActivity.class, intent).setup().get();
		// The profile must have loaded the host before its call button is tapped.
		waitFor(() -> host.username.equals(((TextView) profile.findViewById(R.id.id_title)).getText().toString()));
		click(profile, R.id.request_call);
		// The second request_call is the dialog's own button, found in the dialog's window, not
		// the activity's.
		assertTrue(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.request_call).performClick());
		return waitForStarted(profile);
	}

	private CallOutActivity openCallScreen(Intent started) {
		assertEquals(CallOutActivity.class.getName(), started.getComponent().getClassName());
		CallOutActivity call = Robolectric.buildActivity(CallOutActivity.class, started).setup().get();
		// The call screen is ready once the host lookup has filled in the name.
		waitFor(() -> host.username.equals(text(call, R.id.user_name)));
		return call;
	}

	@Test
	public void outgoingCallIsAnsweredTimedRecordedAndUploaded() {
		logInToMain();
		click(main, R.id.omsg);
		CallOutActivity call = callHostFromProfile();
		assertEquals("认证主播", text(call, R.id.user_tag));
		assertEquals("智能电话呼叫中", text(call, R.id.converse_information));
		assertEquals(host.usernum, UCSCall.getRemoteNumber());

		UCSCall.remoteAnswer();
		// idleFor(0) runs the answer first, then 3000 ms advances the timer to 00:03.
		idleFor(0);
		idleFor(3000);
		assertEquals("00:03", text(call, R.id.converse_timmer));
		assertEquals("正在通话中", text(call, R.id.converse_client));
		// converse_call_dial turns the microphone mute on, and converse_call_mute turns the
		// speaker on.
		click(call, R.id.converse_call_dial);
		assertTrue(UCSCall.isMicMute());
		click(call, R.id.converse_call_mute);
		assertTrue(UCSCall.isSpeakerphoneOn());
		// a volume key is left to the system and posts nothing
		assertFalse(call.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// No notification was posted during the call.
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		click(call, R.id.id_call_closed);
		assertNull(UCSCall.getRemoteNumber());
		// the messages tab shows the conversation with its unread badge
		View row = ((ListView) main.findViewById(R.id.msglistview)).getChildAt(1);
		assertEquals("向主播主播小红播出电话，通话时长00:03", text(row, R.id.txt_lastmsg));
		assertEquals("1", text(row, R.id.paopao));
		// The upload is asynchronous, so the test waits for the server's record.
		waitFor(() -> me.details.size() == 1);
		assertEquals(host.clientid, me.details.get(0).userid);
		assertEquals("00:03", me.details.get(0).stime);
		// The screen finishes itself after a delay that 1500 ms of looper time covers.
		idleFor(1500);
		assertTrue(call.isFinishing());
		// the timer stopped with the call
		assertEquals("00:03", text(call, R.id.converse_timmer));
	}

	@Test
	public void incomingCallOpensTheScreenAndIsRecorded() {
		logInToMain();
		UCSCall.incomingCall(host.usernum);
		// The incoming call starts CallOutActivity from the application, so the intent is read
		// there.
		CallOutActivity call = openCallScreen(shadowOf(app).getNextStartedActivity());
		assertEquals(View.VISIBLE, call.findViewById(R.id.id_call_open).getVisibility());

		click(call, R.id.id_call_open);
		// The answer button is hidden once tapped.
		assertEquals(View.GONE, call.findViewById(R.id.id_call_open).getVisibility());
		idleFor(2000);
		assertEquals("00:02", text(call, R.id.converse_timmer));
		click(call, R.id.id_call_closed);
		SQLiteMsgBean msg = MessageManager.getInstance(app).getRecentMsgList().get(0);
		// The callee's screen writes an incoming-type message naming the host and the 00:02
		// duration.
		assertEquals("接听用户主播小红通话时长00:02", msg.content);
		assertEquals(SQLiteMsgBean.TYPE_IN, msg.type);
		assertEquals(host.clientid, msg.userid);
		idleFor(1500);
		assertTrue(call.isFinishing());
		// only the caller uploads the call
		assertTrue(me.details.isEmpty());
	}

	@Test
	public void hangUpAfterTheUserLookupFailedEndsTheCallUnrecorded() {
		logInToMain();
		Intent dial = callIntentFromProfile();
		// Stopping the server after the dial intent is built makes the call screen's user lookup
		// fail.
		server.stop();
		CallOutActivity call = Robolectric.buildActivity(CallOutActivity.class, dial).setup().get();
		waitForToast("获取数据失败");
		click(call, R.id.id_call_closed);
		idleFor(1500);
		assertTrue(call.isFinishing());

		// Clears the first toast so the wait below can only match the second one.
		ShadowToast.reset();
		UCSCall.incomingCall(host.usernum);
		Intent incoming = shadowOf(app).getNextStartedActivity();
		assertEquals(CallOutActivity.class.getName(), incoming.getComponent().getClassName());
		call = Robolectric.buildActivity(CallOutActivity.class, incoming).setup().get();
		waitForToast("获取数据失败");
		click(call, R.id.id_call_closed);
		idleFor(1500);
		assertTrue(call.isFinishing());
		// Neither failed call left a message.
		assertTrue(MessageManager.getInstance(app).getRecentMsgList().isEmpty());
	}

	@Test
	public void callHangsUpWhenItsCostReachesTheBalance() {
		// A balance of 1 pays for exactly one minute.
		me.useraccount = 1;
		logInToMain();
		CallOutActivity call = callHostFromProfile();
		UCSCall.remoteAnswer();
		idleFor(0);
		// At 59 s the call is still up; one more second uses up the paid minute and hangs up.
		idleFor(59000);
		assertEquals("00:59", text(call, R.id.converse_timmer));
		assertNotNull(UCSCall.getRemoteNumber());
		idleFor(1000);
		assertNull(UCSCall.getRemoteNumber());
		waitFor(() -> me.details.size() == 1);
		// The record shows 01:00 and costs 1, leaving a balance of 0.
		assertEquals("01:00", me.details.get(0).stime);
		assertEquals(0, me.useraccount, 0.001);
		idleFor(1500);
		assertTrue(call.isFinishing());
	}

	@Test
	public void dialStatesShowTheirTextAndEndTheScreen() {
		// not logged in to the VoIP server
		Intent dial = new Intent().putExtra("call_type", 5).putExtra("call_phone", host.usernum);
		// With no VoIP login, the screen shows the not-connected text and finishes within 3 s.
		CallOutActivity call = Robolectric.buildActivity(CallOutActivity.class, dial).setup().get();
		idleFor(0);
		assertEquals("未连接到通话服务器", text(call, R.id.converse_information));
		idleFor(3000);
		assertTrue(call.isFinishing());

		// This broadcast, carrying the user's client id and password, connects UCSCall.
		app.sendBroadcast(new Intent("com.yzx.login").putExtra("cliend_id", me.clientnum).putExtra("cliend_pwd", me.clientpass));
		idleFor(0);
		assertTrue(UCSCall.isConnected());
		// With no call_phone extra the screen shows the text mapped to dial state 300214.
		call = Robolectric.buildActivity(CallOutActivity.class, new Intent().putExtra("call_type", 5)).setup().get();
		idleFor(0);
		assertEquals(UIDfineAction.dialState.get(300214), text(call, R.id.converse_information));

		assertEquals("对方正在响铃", UIDfineAction.dialState.get(300222));
		// Same dial as the first, now with UCSCall connected, so the call reaches the host's
		// number.
		call = Robolectric.buildActivity(CallOutActivity.class, dial).setup().get();
		idleFor(0);
		// alerting keeps the dialling text
		assertEquals("智能电话呼叫中", text(call, R.id.converse_information));
		assertEquals(host.usernum, UCSCall.getRemoteNumber());
	}

	@Test
	public void minutePricing() {
		// a started minute is paid whole
		assertEquals(0, DataTools.timeToMoney("00:00", 1), 0);
		assertEquals(1, DataTools.timeToMoney("00:01", 1), 0);
		assertEquals(1, DataTools.timeToMoney("01:00", 1), 0);
		// 01:01 is 61 s, two started minutes at a price of 1.
		assertEquals(2, DataTools.timeToMoney("01:01", 1), 0);
		// the call is hung up when the paid minutes are used up
		assertEquals(0, DataTools.timeToHangUp("00:59", 1), 0);
		assertEquals(2, DataTools.timeToHangUp("02:30", 1), 0);
		// Turns mm:ss into minutes and seconds without leading zeros, as the detail rows show
		// "0分30秒".
		assertEquals("3分5秒", DataTools.timeAddChinese("03:05"));
	}
}
