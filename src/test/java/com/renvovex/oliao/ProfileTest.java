/*
 * Drives the user profile screen under Robolectric against the test server. Each test seeds users
 * and posts on the server and logs in through setUp, then reaches the profile the way a user
 * would, by tapping the first card on the main screen. setUp fills the shared me, host and friend
 * fields, so it must run before openProfile or publish. The tests cover paging through posts,
 * following, commenting, the online-time check behind the call button and the balance check behind
 * it. They also cover what happens when the server refuses a follow or has stopped.
 */
package com.renvovex.oliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovex.oliao.bean.ShuoShuoBean;
import com.renvovex.oliao.db.manager.FriendManager;
import com.renvovex.oliao.pullrefresh.ui.PullToRefreshGridView;
import com.renvovex.oliao.tools.ApiClent;
import com.renvovex.oliao.tools.DataTools;
import com.renvovex.oliao.ui.activity.AccountAddActivity;
import com.renvovex.oliao.ui.activity.CallOutActivity;
import com.renvovex.oliao.ui.activity.MainFragActivity;
import com.renvovex.oliao.ui.activity.UserDetailDisplayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import oliao.server.ServerStandIn.User;

/**
 * Pins a 360x640 dp xhdpi screen so the main grid and the post list lay out the same way on every
 * run; the tests read rows by child position.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest extends AppTestBase {

	/**
	 * These are the server's own user records, filled by setUp; the tests write fields such as
	 * followIds, onlinedate and useraccount on them directly to change what the server answers.
	 */
	private User me, host, friend;

	/**
	 * Ignores every outcome; callers learn that a request finished by polling the server with
	 * waitFor instead.
	 */
	private static final ApiClent.ClientCallback NONE = new ApiClent.ClientCallback() {
		public void onSuccess(Object data) {
		}

		public void onFailure(String message) {
		}

		public void onError(Exception e) {
		}
	};

	/** "每周" and the day that is today plus the given days */
	private static String day(int plus) {
		// DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes the string from Sunday, and
		// % 7 wraps past Saturday. Example: on a Tuesday (3) with plus 1, (3 - 1 + 1) % 7 = 3
		// picks the fourth character, Wednesday's.
		return "每周" + "日一二三四五六".charAt((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1 + plus) % 7);
	}

	private void publish(User u, String text, long time) {
		// Counts before sending and waits for exactly one more post, so each call returns only
		// after the server stored it and posts published in a loop keep their order.
		int before = server.posts(u.clientid).size();
		ApiClent.addPublishTxt(u.clientid + "", time + "", text, "0", NONE);
		waitFor(() -> server.posts(u.clientid).size() == before + 1);
	}

	/** A host at the top of every ordering and a friend me already follows; logs me in. */
	private void setUp(String onlinedate) {
		me = server.addUser("13800000001", "secret1", "小明");
		friend = server.addUser("13800000002", "secret2", "老友");
		host = server.addUser("13800000003", "secret3", "主播");
		// The chained assignment gives 9 to defaultlevel, followeds and sumtime.
		host.defaultlevel = host.followeds = host.sumtime = 9;
		host.scores = 9;
		host.usertype = "1";
		host.onlinedate = onlinedate;
		// The range spans the whole day, so onlinedate alone decides whether the host counts as
		// online.
		host.onlinetime = "00:00~23:59";
		// This follow is what the local friend store holds after login; the tests expect one
		// friend before following the host and two after.
		me.followIds.add(friend.clientid);
		logIn("13800000001", "secret1");
	}

	/** Opens the profile the way a user does: the main screen, then the first card's avatar. */
	private UserDetailDisplayActivity openProfile() {
		Activity main = Robolectric.buildActivity(MainFragActivity.class).setup().get();
		// Lets the main screen's first load run before its tabs are inspected.
		idleFor(800);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.otui_content);
		// Checks both null and empty, because no tab may be shown yet, or its grid may still be
		// filling.
		waitFor(() -> grid(tabs) != null && grid(tabs).getChildCount() > 0);
		assertTrue(grid(tabs).getChildAt(0).findViewById(R.id.userimg).performClick());
		// performClick only records the intent; Robolectric does not launch it, so the profile
		// activity is built from that intent here.
		Intent intent = shadowOf(main).getNextStartedActivity();
		UserDetailDisplayActivity profile = Robolectric.buildActivity(UserDetailDisplayActivity.class, intent)
				.setup().get();
		// The title turning to the host's name is the sign that the profile data has arrived.
		waitFor(() -> "主播".equals(((TextView) profile.findViewById(R.id.id_title)).getText().toString()));
		return profile;
	}

	private static GridView grid(ViewGroup tabs) {
		// Returns the refreshable grid of the first shown child; each child is cast to
		// PullToRefreshGridView, and null means no tab is showing yet.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (tabs.getChildAt(i).isShown()) {
				return ((PullToRefreshGridView) tabs.getChildAt(i)).getRefreshableView();
			}
		}
		return null;
	}

	private static ListView posts(Activity profile) {
		return (ListView) profile.findViewById(R.id.id_detail_shuoshuos);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsPostsFollowsCommentsAndCallsOffline() {
		// Tomorrow only, so the host is offline today and the call button takes the offline path
		// at the end.
		setUp(day(1));
		// Eleven posts at times 1000 to 11000 are one more than the ten the first page shows, so
		// the oldest arrives only with the second page.
		for (int i = 1; i <= 11; i++) {
			publish(host, "说说" + i, i * 1000);
		}
		// Index 10 of the server's newest-first list is the oldest post, 说说1, so its comment has
		// to come in with the second page.
		ApiClent.addComment(friend.clientid + "", "1500", "沙发", server.posts(host.clientid).get(10).id + "", NONE);
		waitFor(() -> server.posts(host.clientid).get(10).comments.size() == 1);

		// the newest ten posts, then the next page at the end of the list, with its comment
		UserDetailDisplayActivity profile = openProfile();
		waitFor(() -> posts(profile).getAdapter().getCount() == 10);
		idleFor(100);
		assertEquals("说说11", text(posts(profile).getChildAt(0), R.id.content_shuo));
		// Scrolling far past the end makes the list fetch the next page; the second scroll brings
		// the appended row into view.
		posts(profile).scrollListBy(100000);
		idleFor(100);
		waitFor(() -> posts(profile).getAdapter().getCount() == 11);
		posts(profile).scrollListBy(100000);
		idleFor(100);
		View oldest = posts(profile).getChildAt(posts(profile).getChildCount() - 1);
		assertEquals("说说1", text(oldest, R.id.content_shuo));
		assertEquals("沙发", text(oldest, R.id.comments));
		// Scrolls back to the top so child 0 is the newest post again for the steps below.
		posts(profile).scrollListBy(-100000);
		idleFor(100);

		// follow from the profile
		click(profile, R.id.id_addfollow);
		// The follow shows a loading dialog; it closing marks the request as done.
		Dialog following = ShadowDialog.getLatestDialog();
		waitFor(() -> !following.isShowing());
		assertTrue(me.followIds.contains(host.clientid));
		// Two friends: the one followed before login plus the host.
		assertEquals(2, FriendManager.getInstance(profile).getFriend(me.clientid + "", 1, 10).size());

		// comment on the newest post
		View newest = posts(profile).getChildAt(0);
		assertEquals("说说11", text(newest, R.id.content_shuo));
		assertTrue(newest.findViewById(R.id.comment_shuo).performClick());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Sending with an empty field only shows a toast and leaves the dialog open for the second
		// try.
		assertTrue(dialog.findViewById(R.id.dialog_right_btn).performClick());
		waitForToast("您还没有输入评论内容");
		((EditText) dialog.findViewById(R.id.dialog_content)).setText("好听");
		assertTrue(dialog.findViewById(R.id.dialog_right_btn).performClick());
		// the app adds the comment when the server's reply reaches it, which may be after the server stored it
		ShuoShuoBean newestPost = (ShuoShuoBean) posts(profile).getAdapter().getItem(0);
		waitFor(() -> newestPost.getTCommentses() != null && newestPost.getTCommentses().size() == 1);
		idleFor(100);
		// Index 0 on the server is the newest post, 说说11.
		assertEquals("好听", server.posts(host.clientid).get(0).comments.get(0).commentContent);
		assertEquals("好听", text(posts(profile).getChildAt(0), R.id.comments));

		// the host is not online today: the dialog suggests another followed user
		click(profile, R.id.request_call);
		Dialog offline = ShadowDialog.getLatestDialog();
		assertTrue(offline.isShowing());
		// The offline dialog offers the friend by name.
		assertEquals("老友", text(offline.getWindow().getDecorView(), R.id.txt_username));
	}

	/** "hh:mm" the given minutes from now */
	private static String at(int minutes) {
		// Calendar.add rolls past midnight, so near the end of the day at(60) gives a time early
		// next day; at 23:30 it gives "00:30".
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	private static Dialog tapCall(Activity profile) {
		// Taps the profile's call button, then the call button inside the dialog that opens, and
		// returns that dialog so callers can wait for the next one.
		click(profile, R.id.request_call);
		Dialog phone = ShadowDialog.getLatestDialog();
		assertTrue(phone.findViewById(R.id.request_call).performClick());
		return phone;
	}

	@Test
	public void callButtonChecksOnlineTimeThenBalance() {
		// the days as SettingActivity writes them, and a range that may cross midnight
		assertTrue(DataTools.checkTimeInOnline(day(0), "00:00~23:59"));
		// Day lists separated by "、" with a trailing "、", as settings save them; charAt(2) takes
		// the day character after "每周". Today is in the list and now lies inside the range.
		assertTrue(DataTools.checkTimeInOnline("每周" + day(1).charAt(2) + "、" + day(0).charAt(2) + "、", at(-60) + "~" + at(60)));
		// Neither tomorrow nor the day after is today, so even a whole-day range fails.
		assertFalse(DataTools.checkTimeInOnline(day(1) + "、" + day(2).charAt(2), "00:00~23:59"));
		// Today, but the window opens an hour from now.
		assertFalse(DataTools.checkTimeInOnline(day(0), at(60) + "~" + at(120)));
		// The end lies before the start, so the range is read as crossing midnight; from an hour
		// ago through midnight to two hours ago includes now.
		assertTrue(DataTools.checkTimeInOnline(day(0), at(-60) + "~" + at(-120)));
		// A range crossing midnight from an hour ahead to an hour ago leaves out exactly the two
		// hours around now; at 14:00 this is "15:00~13:00".
		assertFalse(DataTools.checkTimeInOnline(day(0), at(60) + "~" + at(-60)));

		// online: the call dialog, then the balance check; with no balance it offers a top-up
		setUp(day(0));
		UserDetailDisplayActivity profile = openProfile();
		Dialog phone = tapCall(profile);
		// The balance check opens a new dialog; waiting until the latest is no longer the call
		// dialog catches it.
		waitFor(() -> ShadowDialog.getLatestDialog() != phone);
		Dialog recharge = ShadowDialog.getLatestDialog();
		assertEquals("很抱歉，余额不足。", text(recharge.getWindow().getDecorView(), R.id.dialog_title));
		// The top-up button opens AccountAddActivity.
		assertTrue(recharge.findViewById(R.id.dialog_right_btn).performClick());
		assertEquals(AccountAddActivity.class.getName(),
				shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

		// with a balance the call screen opens with the host and the balance, unless the dialog is closed first
		me.useraccount = 5;
		recharge.dismiss();
		// Closing the call dialog still reports the balance (5.0 yuan gives 5 minutes) but starts
		// no activity.
		assertTrue(tapCall(profile).findViewById(R.id.dialog_close).performClick());
		waitForToast("您的余额为5.0元，可通话5分钟");
		assertNull(shadowOf(profile).getNextStartedActivity());
		tapCall(profile);
		// This time the call screen starts, carrying the host's number and the balance as a
		// double.
		Intent call = waitForStarted(profile);
		assertEquals(CallOutActivity.class.getName(), call.getComponent().getClassName());
		assertEquals(host.usernum, call.getStringExtra("call_phone"));
		assertEquals(5.0, call.getDoubleExtra("useraccount", 0), 0);
	}

	@Test
	public void profileWithoutServerFollowsNoOneAndDoesNotCrash() {
		// Today is in onlinedate, so the call button would not take the offline path here.
		setUp(day(0));
		publish(host, "说说", 1000);
		UserDetailDisplayActivity profile = openProfile();
		waitFor(() -> posts(profile).getAdapter().getCount() == 1);
		// a follow the server refuses (one's own profile) is not kept either
		UserDetailDisplayActivity own = Robolectric.buildActivity(UserDetailDisplayActivity.class,
				new Intent(profile.getIntent()).putExtra("userId", me.clientid + "")).setup().get();
		waitFor(() -> "小明".equals(((TextView) own.findViewById(R.id.id_title)).getText().toString()));
		click(own, R.id.id_addfollow);
		Dialog refused = ShadowDialog.getLatestDialog();
		waitFor(() -> !refused.isShowing());
		// Still only the friend from setUp.
		assertEquals(1, FriendManager.getInstance(own).getFriend(me.clientid + "", 1, 10).size());
		// Quoting the id keeps it from matching inside a longer id in the stored list.
		assertFalse(app.getProperties("myfollows").toString().contains("\"" + me.clientid + "\""));
		// From here every request fails to reach the server.
		server.stop();
		// a follow the server did not take is not kept here
		click(profile, R.id.id_addfollow);
		Dialog following = ShadowDialog.getLatestDialog();
		waitFor(() -> !following.isShowing());
		assertEquals(1, FriendManager.getInstance(profile).getFriend(me.clientid + "", 1, 10).size());
		assertFalse(app.getProperties("myfollows").toString().contains("\"" + host.clientid + "\""));

		// a profile that could not load: tapping call does nothing
		UserDetailDisplayActivity failed = Robolectric.buildActivity(UserDetailDisplayActivity.class, profile.getIntent())
				.setup().get();
		waitForToast("获取数据失败");
		click(failed, R.id.request_call);
		// No new dialog: the latest is still the earlier follow dialog.
		assertEquals(following, ShadowDialog.getLatestDialog());
	}
}
