/*
 * Checks the main screen's three tabs and its back key. shown returns the one fragment that is not
 * hidden, so each tab click can be checked by its fragment type. Back sends the app to the home
 * screen and posts an ongoing notification. Sending that notification's pending intent, once
 * ConnectionService exists, starts SplashActivity in a new task.
 */
package com.renvovex.oliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.renvovex.oliao.service.ConnectionService;
import com.renvovex.oliao.ui.activity.MainFragActivity;
import com.renvovex.oliao.ui.activity.SplashActivity;
import com.renvovex.oliao.ui.fragment.OMeFragment;
import com.renvovex.oliao.ui.fragment.OMsgFragment;
import com.renvovex.oliao.ui.fragment.OTuiFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest extends AppTestBase {

	/**
	 * Fails if more than one fragment is visible; returns null if all are hidden.
	 */
	private static Fragment shown(MainFragActivity main) {
		Fragment visible = null;
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				assertEquals(null, visible);
				visible = f;
			}
		}
		return visible;
	}

	@Test
	public void tabsSwitchAndBackPostsTheRunningNotification() throws Exception {
		server.addUser("13800000001", "secret1", "小明");
		MainFragActivity main = Robolectric.buildActivity(MainFragActivity.class, logIn("13800000001", "secret1")).setup().get();
		assertTrue(shown(main) instanceof OTuiFragment);
		click(main, R.id.omsg);
		assertTrue(shown(main) instanceof OMsgFragment);
		click(main, R.id.ome);
		assertTrue(shown(main) instanceof OMeFragment);
		click(main, R.id.otui);
		assertTrue(shown(main) instanceof OTuiFragment);
		// Four tab clicks leave three fragments, so coming back to a tab reuses its fragment
		// rather than adding another one.
		assertEquals(3, main.getFragmentManager().getFragments().size());

		// a volume key is left to the system and posts nothing
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());

		// back goes to the home screen, keeps the main screen and posts the running notification
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent home = shadowOf(main).getNextStartedActivity();
		// Back starts the home screen, and the main screen does not finish.
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("偶聊", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("正在运行中", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The running notification is ongoing, so the user cannot swipe it away.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("renvovex.oliao.action.BringToFront", shadowOf(n.contentIntent).getSavedIntent().getAction());
		assertFalse(main.isFinishing());

		// tapping the notification brings the app to the front through the running service
		Robolectric.buildService(ConnectionService.class).create();
		// send only queues the broadcast; idling the main looper delivers it.
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent front = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), front.getComponent().getClassName());
		// The start is recorded on the application, not the activity, and carries
		// FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a
		// non-activity context.
		assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
