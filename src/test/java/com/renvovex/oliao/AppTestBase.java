/*
 * Gives each test a fresh server and fresh static app configuration, and resets shared singletons
 * after it. The helpers drive Robolectric's main looper while server replies arrive on another
 * thread, and act on views as a user would: touches, swipes, typing, clicks and a full login
 * through LoginActivity.
 */
package com.renvovex.oliao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.config.DefinedConstant;
import com.renvovex.oliao.db.manager.FriendManager;
import com.renvovex.oliao.ui.activity.LoginActivity;
import com.yzx.api.UCSCall;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import billing.BillingStandIn;
import oliao.server.ServerStandIn;

/** Starts the server stand-in on loopback and gives each test its own oliao.properties folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ServerStandIn server;
	protected ApplicationContext app;

	@Before
	public void startServer() throws Exception {
		server = new ServerStandIn().start(0);
		// Static fields that the app reads for every request and file, so they must be set before
		// any activity is built; the next test overwrites them.
		DefinedConstant.BASE_URL = server.baseUrl();
		File dir = Files.createTempDirectory("oliao").toFile();
		DefinedConstant.SDCARD_URL = dir.getPath();
		// ApplicationContext is a singleton; subclasses use this reference to read stored
		// properties.
		app = ApplicationContext.getInstance();
	}

	@After
	public void stopServer() {
		// Call, billing and friend state is static and would otherwise carry over into the next
		// test in the same JVM.
		server.stop();
		UCSCall.disconnect();
		BillingStandIn.setAnswerPaid(false);
		FriendManager.destroy();
	}

	/** Runs the main looper until the condition holds (server replies come from a background thread). */
	protected static void waitFor(BooleanSupplier condition) {
		// Ten-second deadline; the test fails with "timed out" instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs the main-thread tasks queued so far, then sleeps briefly so the background
			// thread can make progress.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle runs work posted along with the result, such as adapter updates.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper's tasks due within the given time, then those due now. */
	protected static void idleFor(long millis) {
		// idleFor moves the looper's clock forward, so delayed posts such as timers run without
		// real waiting; idle then runs what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same current uptime, with no modifier keys.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Swipes data row i of a swipe-menu list left (row 0 of the list is its refresh header); returns the row. */
	protected static View swipeRowLeft(ListView list, int i) {
		// The +1 skips the refresh header, and subtracting the first visible position turns a data
		// index into a child index.
		View row = list.getChildAt(i + 1 - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		// A leftward drag from x=300 to x=50 at the row's vertical centre, with a short first move
		// before the long one.
		touch(list, MotionEvent.ACTION_DOWN, 300, y);
		touch(list, MotionEvent.ACTION_MOVE, 280, y);
		touch(list, MotionEvent.ACTION_MOVE, 50, y);
		touch(list, MotionEvent.ACTION_UP, 50, y);
		return row;
	}

	/** Taps the menu item at the right end of a row opened by swipeRowLeft. */
	protected static void tapOpenMenu(ListView list, View row) {
		float y = row.getTop() + row.getHeight() / 2f;
		// 20 px inside the list's right edge, where the opened menu sits.
		touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 20, y);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() - 20, y);
		// Gives delayed tasks queued by the tap 300 ms of looper time to run.
		idleFor(300);
	}

	/** Waits until the activity starts another one, and returns that intent. */
	protected static Intent waitForStarted(Activity activity) {
		// peek leaves the intent queued while waiting; get then removes it, so the next call waits
		// for a newer start.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void waitForToast(String text) {
		// Matches only the latest toast, so a toast with the same text shown earlier passes at
		// once unless ShadowToast is reset first.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Fails when the view has no click listener, since performClick then returns false.
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs the user in through the login screen, as a user does; returns the intent it opens. */
	protected Intent logIn(String num, String pass) {
		// setup() takes the activity through create, start and resume.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		type(login.get(), R.id.editTextAccount, num);
		type(login.get(), R.id.editTextPassword, pass);
		click(login.get(), R.id.loginButton);
		Intent next = waitForStarted(login.get());
		// the follows are fetched after the main screen opens
		waitFor(() -> app.getProperties("myfollows") != null);
		return next;
	}
}
