/*
 * Holds what the Me tab tests share. host puts a host user and one followed user on the server,
 * and addPost writes posts through the app's own ApiClent before any screen opens. openMe logs
 * that host in and waits for the Me tab's post list. The static helpers idle the main looper
 * before reading row views or acting on the latest dialog. host must come before openMe, which
 * logs in with host's phone and password, and at least one post must exist or openMe's wait is
 * never satisfied.
 */
package com.renvovex.oliao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovex.oliao.bean.ShuoEntity;
import com.renvovex.oliao.tools.ApiClent;
import com.renvovex.oliao.ui.activity.MainFragActivity;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import oliao.server.ServerStandIn.User;

/** What the Me tab's tests share: a logged-in host, the Me tab open, its rows and dialogs. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class MeTabBase extends AppTestBase {

	/** Collects one ApiClent reply (puts posts and comments on the server before the screens open). */
	static class Reply implements ApiClent.ClientCallback {
		/**
		 * volatile so that writes made by whichever thread runs the callback are seen by the
		 * waitFor poll. Failure and error set only done, leaving data null.
		 */
		volatile Object data;
		volatile boolean done;
		public void onSuccess(Object d) { data = d; done = true; }
		public void onFailure(String m) { done = true; }
		public void onError(Exception e) { done = true; }
	}

	/** Puts a post on the server as the app does; returns its id. */
	String addPost(User u, long time, String text) {
		Reply r = new Reply();
		// The post text goes with the author id and the time as a string; the "0" is passed as the
		// app passes it.
		ApiClent.addPublishTxt("" + u.clientid, "" + time, text, "0", r);
		waitFor(() -> r.done);
		// The new post's id comes from the ShuoEntity the success callback delivers.
		return ((ShuoEntity) r.data).shuobean.getId();
	}

	/** A host (usertype "1") who follows one user and has five followers. */
	User host() {
		User u = server.addUser("13800000001", "secret1", "小红");
		u.usertype = "1";
		u.onlinedate = "每周一、三、日";
		u.onlinetime = "08:00~22:30";
		u.authen = "金牌主播";
		u.signature = "你好";
		User followed = server.addUser("13800000002", "secret2", "小明");
		u.followIds.add(followed.clientid);
		u.follows = 1;
		// followeds 5 and follows 1 are the counts the Me tab shows as 人气 and 关注.
		u.followeds = 5;
		return u;
	}

	/** Logs the host in and opens the Me tab once its posts are shown. */
	MainFragActivity openMe() {
		MainFragActivity main = Robolectric.buildActivity(MainFragActivity.class, logIn("13800000001", "secret1")).setup().get();
		click(main, R.id.ome);
		// The tab is ready only once its adapter holds at least one post.
		waitFor(() -> list(main).getAdapter().getCount() > 0);
		return main;
	}

	static ListView list(Activity main) {
		return (ListView) main.findViewById(R.id.id_ome_shuoshuos);
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The view with this id in the row at this position, once the list is laid out. */
	static View inRow(ListView list, int position, int id) {
		// Idling 20 ms lets the list lay out its rows; the adapter position is then mapped to a
		// child by subtracting the first visible position, with no header offset.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
	}

	static View inDialog(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	static void clickInDialog(int id) {
		assertTrue(inDialog(id).performClick());
		// Idling after the click runs the work the button posted, such as closing the dialog or
		// showing a toast.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
