/*
 * Checks the login screen against the server. A successful login saves the user's fields, follow
 * ids and followed users locally, marks the login and moves to the main screen. Empty fields, a
 * wrong password and an unreachable server keep the user on the login screen, save nothing and
 * leave no dialog open.
 */
package com.renvovex.oliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renvovex.oliao.bean.OtuiUserBean;
import com.renvovex.oliao.db.manager.FriendManager;
import com.renvovex.oliao.ui.activity.LoginActivity;
import com.renvovex.oliao.ui.activity.MainFragActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import oliao.server.ServerStandIn.User;

public class LoginTest extends AppTestBase {

	@Test
	public void logInSavesUserAndFollows() {
		User me = server.addUser("13800000011", "secret1", "小明");
		User host = server.addUser("13800000012", "secret2", "主播");
		me.followIds.add(host.clientid);// the count is left stale: login sends it with updateFollows
		// no signature, head picture or Alipay account yet
		me.signature = null;
		me.userhead = null;
		me.useremail = null;

		// logIn returns the intent the login screen started, which is then used to open the main
		// screen.
		Intent next = logIn("13800000011", "secret1");
		assertEquals(MainFragActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		// The main screen is built with that intent before the saved data is checked.
		Robolectric.buildActivity(MainFragActivity.class, next).setup();

		assertEquals(String.valueOf(me.clientid), app.getProperties("clientid"));
		assertEquals("小明", app.getProperties("username"));
		assertEquals(me.clientnum, app.getProperties("clientnum"));
		// A null signature on the server is saved as an empty string.
		assertEquals("", app.getProperties("signature"));
		// The follow ids are saved as a JSON array of quoted id strings.
		assertEquals("[\"" + host.clientid + "\"]", app.getProperties("myfollows"));
		List<OtuiUserBean> follows = FriendManager.getInstance(app).getFriend(app.getClientId(), 1, 10);
		assertEquals(1, follows.size());
		assertEquals("主播", follows.get(0).getUsername());
		assertEquals("1", app.getSharedPreferences("login_set", 0).getString("login_mark", null));
		// The server's stale count of 0 becomes 1 once the count sent during login arrives, so the
		// check waits instead of asserting at once.
		waitFor(() -> server.user(me.clientid).follows == 1);
	}

	@Test
	public void emptyFieldsAndWrongPasswordStayOnLogin() {
		server.addUser("13800000011", "secret1", "小明");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editTextAccount, "13800000011");
		// With the password still empty, the prompt is shown at once, without waiting for the
		// server.
		click(login, R.id.loginButton);
		assertEquals("您好，请输入登录账号与密码", ShadowToast.getTextOfLatestToast());

		type(login, R.id.editTextPassword, "wrong1");
		click(login, R.id.loginButton);
		waitForToast("账号或密码错误");
		// A failed login starts no activity, keeps the login screen and saves no client id.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertNull(app.getProperties("clientid"));

		// no connection to the server
		server.stop();
		click(login, R.id.loginButton);
		waitForToast("登陆失败");
		// The loading dialog is closed after a connection failure too.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
