/*
 * Follows the forgotten-password flow. ForgetPassActivity asks the test server for a code, the
 * code the server recorded is typed back, and ResettingPassActivity then sets the new password. It
 * reuses SignUpTest's static helpers to fill the number and confirm the send dialog. The tests
 * cover a successful reset followed by a login, local and server-side errors, and a code sent for
 * one number that is refused for another.
 */
package com.renvovex.oliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renvovex.oliao.config.DefinedConstant;
import com.renvovex.oliao.ui.activity.ForgetPassActivity;
import com.renvovex.oliao.ui.activity.LoginActivity;
import com.renvovex.oliao.ui.activity.MainFragActivity;
import com.renvovex.oliao.ui.activity.ResettingPassActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ResetPassTest extends AppTestBase {

	/** Forgot password up to the new-password screen, with the code the server sent. */
	private Activity resettingScreen(String phone) {
		Activity forget = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
		SignUpTest.askForCode(forget, phone);
		waitForToast("成功发送验证码");
		// Reads the code the server issued for this number, since the app does not hold it.
		type(forget, R.id.import_vertifycode, server.lastCode(phone));
		click(forget, R.id.btn_nextstep);
		Intent next = waitForStarted(forget);
		assertEquals(ResettingPassActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ResettingPassActivity.class, next).setup().get();
	}

	private static void submit(Activity resetting, String pass) {
		type(resetting, R.id.edit_pass, pass);
		click(resetting, R.id.btn_finish);
	}

	@Test
	public void resetThenLogInWithNewPassword() {
		server.addUser("13700000021", "oldpass", "小李");
		Activity resetting = resettingScreen("13700000021");
		submit(resetting, "newpass");
		// A successful reset moves to LoginActivity; logging in with the new password then reaches
		// the main screen.
		assertEquals(LoginActivity.class.getName(), waitForStarted(resetting).getComponent().getClassName());
		assertEquals("newpass", server.userByNum("13700000021").userpass);
		assertEquals(MainFragActivity.class.getName(), logIn("13700000021", "newpass").getComponent().getClassName());
	}

	@Test
	public void resetErrors() {
		Activity forget = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
		// An empty number is refused before any confirm dialog appears.
		SignUpTest.tapCodeIcon(forget, "");
		// with no number the field asks for one before any dialog
		waitForToast("请输入验证手机");
		SignUpTest.askForCode(forget, "13700000022");
		waitForToast("该号码尚未注册");

		server.addUser("13700000022", "oldpass", "小王");
		Activity resetting = resettingScreen("13700000022");
		// Five characters are rejected on the device: no loading dialog stays open and the server
		// keeps the old password.
		submit(resetting, "12345");
		waitForToast("密码至少6位");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("oldpass", server.userByNum("13700000022").userpass);

		// no connection to the server
		server.stop();
		submit(resetting, "newpass");
		waitForToast("重置密码失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void codeForOwnNumberDoesNotPassForAnother() throws Exception {
		server.addUser("13700000023", "mypass", "我");
		server.addUser("13700000024", "herpass", "别人");
		Activity first = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
		SignUpTest.askForCode(first, "13700000023");
		waitForToast("成功发送验证码");
		// back, and on a new screen the request for another number fails
		Activity forget = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
		// Stopped so the request for the second number fails and no code is issued for it.
		server.stop();
		SignUpTest.askForCode(forget, "13700000024");
		waitForToast("发送验证码失败");
		server.start(0);
		// The restarted server may listen on a different address, so the app's base URL is read
		// again from it.
		DefinedConstant.BASE_URL = server.baseUrl();
		// The first number's code is typed on the screen that asked for the second number, and the
		// server refuses it.
		type(forget, R.id.import_vertifycode, server.lastCode("13700000023"));
		click(forget, R.id.btn_nextstep);
		waitForToast("验证码输入错误");
		assertNull(shadowOf(forget).getNextStartedActivity());
	}
}
