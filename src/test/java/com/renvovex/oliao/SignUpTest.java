/*
 * Drives sign-up from RegisterActivity through InputInfoActivity to login against the test server,
 * and checks each error the flow reports. tapCodeIcon and askForCode are static because
 * ResetPassTest uses them on ForgetPassActivity too. nextStep waits for the toast that the
 * server's answer produces and returns the activity started, if any. The code is always read with
 * server.lastCode, since the app never holds it. inputInfo may be called several times with one
 * intent, each time building a new info screen.
 */
package com.renvovex.oliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renvovex.oliao.ui.activity.InputInfoActivity;
import com.renvovex.oliao.ui.activity.LoginActivity;
import com.renvovex.oliao.ui.activity.MainFragActivity;
import com.renvovex.oliao.ui.activity.RegisterActivity;
import com.renvovex.oliao.ui.activity.VerifyCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTestBase {

	/** Types the phone number and taps the code icon at the right of its field. */
	static void tapCodeIcon(Activity screen, String phone) {
		type(screen, R.id.user_phone_num, phone);
		View field = screen.findViewById(R.id.user_phone_num);
		long now = SystemClock.uptimeMillis();
		// Sends only a release near the field's right edge, where the code icon sits; the field
		// reacts to that release alone.
		field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getRight() - 1, 10, 0));
	}

	/** Taps the code icon and confirms the dialog that asks to send the code. */
	static void askForCode(Activity screen, String phone) {
		tapCodeIcon(screen, phone);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_right_btn).performClick();
	}

	private static Intent nextStep(Activity screen, String code) {
		type(screen, R.id.import_vertifycode, code);
		// Cleared so the wait below sees this tap's toast rather than an earlier one.
		ShadowToast.reset();
		click(screen, R.id.btn_nextstep);
		// the server checks the code: its answer shows a toast
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// Null when the code was refused and no screen started.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static Activity inputInfo(Intent intent, String name, String pass) {
		Activity info = Robolectric.buildActivity(InputInfoActivity.class, intent).setup().get();
		type(info, R.id.edit_nickname, name);
		type(info, R.id.edit_pass, pass);
		click(info, R.id.btn_finish);
		return info;
	}

	@Test
	public void signUpThenLogIn() {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		askForCode(register, "13900000002");
		waitForToast("成功发送验证码");
		// the code stays on the server
		assertNotEquals(server.lastCode("13900000002"), app.getVerNumber());
		Intent next = nextStep(register, server.lastCode("13900000002"));
		assertEquals(InputInfoActivity.class.getName(), next.getComponent().getClassName());

		Activity info = inputInfo(next, "小红", "pass123");
		Intent toLogin = waitForStarted(info);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals("小红", server.userByNum("13900000002").username);

		// the login screen has the new number filled in
		Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		type(login, R.id.editTextPassword, "pass123");
		click(login, R.id.loginButton);
		assertEquals(MainFragActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
	}

	@Test
	public void signUpErrors() {
		server.addUser("13900000003", "secret1", "老用户");
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// no code asked for yet
		assertNull(nextStep(register, "123456"));
		assertEquals("请获取手机验证码", ShadowToast.getTextOfLatestToast());
		// Five digits are refused as a phone number.
		askForCode(register, "12345");
		waitForToast("请输入正确的手机号码");
		askForCode(register, "13900000003");
		waitForToast("该号码已经注册，可直接登陆");
		// No code is issued for an already registered number.
		assertNull(server.lastCode("13900000003"));

		askForCode(register, "13900000004");
		waitForToast("成功发送验证码");
		assertNull(nextStep(register, "x"));
		waitForToast("验证码输入错误");
		Intent next = nextStep(register, server.lastCode("13900000004"));

		// The intent from the passing code is reused for each attempt below, each on a new info
		// screen.
		inputInfo(next, "小刚", "12345");
		waitForToast("抱歉，密码至少输入6位");
		inputInfo(next, "", "123456");
		waitForToast("抱歉，请输入用户昵称");
		// the number was taken while the user typed
		server.addUser("13900000004", "other1", "别人");
		inputInfo(next, "小刚", "123456");
		waitForToast("该号码已注册");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// VerifyCodeActivity checks the code the same way
		Activity verify = Robolectric.buildActivity(VerifyCodeActivity.class).setup().get();
		type(verify, R.id.editText1, server.lastCode("13900000004"));
		click(verify, R.id.button1);
		assertEquals(InputInfoActivity.class.getName(), waitForStarted(verify).getComponent().getClassName());
		// The second button only closes the screen.
		click(verify, R.id.button2);
		assertTrue(verify.isFinishing());

		// no connection to the server
		server.stop();
		inputInfo(next, "小刚", "123456");
		waitForToast("注册失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
