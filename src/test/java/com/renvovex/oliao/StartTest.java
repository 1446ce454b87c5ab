package com.renvovex.oliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renvovex.oliao.ui.activity.LoginActivity;
import com.renvovex.oliao.ui.activity.MainFragActivity;
import com.renvovex.oliao.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {

	private String startedBySplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void freshInstallOpensLoginThenSavedLoginOpensMain() {
		assertEquals(LoginActivity.class.getName(), startedBySplash());
		// the launcher finishes once the login screen shows: login stays the current screen
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup().pause();
		Intent toLogin = shadowOf(splash.get()).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		splash.stop().destroy();
		assertSame(login, app.getCurrentActivity());

		server.addUser("13800000001", "secret1", "小明");
		assertEquals(MainFragActivity.class.getName(), logIn("13800000001", "secret1").getComponent().getClassName());
		// the main screen marks the first launch as done
		Robolectric.buildActivity(MainFragActivity.class).setup();
		assertEquals(MainFragActivity.class.getName(), startedBySplash());
	}
}
