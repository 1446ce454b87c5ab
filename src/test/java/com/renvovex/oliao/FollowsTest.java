/*
 * Drives the follows tab of the main screen against the server. openMain puts a logged-in user on
 * the server who follows a given number of users, and opens the main screen. followsTab switches
 * to the tab and returns its list, which the tests then page, pull to refresh and unfollow from
 * through the swipe menu and the confirm dialog. Each unfollow is checked in the list, in the
 * server's followIds and count, in the local friend database and in the saved myfollows property.
 */
package com.renvovex.oliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovex.oliao.bean.OtuiUserBean;
import com.renvovex.oliao.db.manager.FriendManager;
import com.renvovex.oliao.pulltofreshandswipe.RefreshTime;
import com.renvovex.oliao.ui.activity.MainFragActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import oliao.server.ServerStandIn.User;

/**
 * A fixed 360x640dp xhdpi screen keeps row sizes and the pixel distances of scrolls, drags and
 * swipes the same on every run.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FollowsTest extends AppTestBase {

	/**
	 * Both fields are set by openMain, so every test calls it first.
	 */
	private Activity main;
	private User me;

	/** me follows the given number of users (on the server, so logging in brings them) and opens the main screen */
	private void openMain(int count) {
		// usertype "1" is the host type, as in MeTabBase.host.
		me = server.addUser("13800000001", "secret1", "小明");
		me.usertype = "1";
		for (int i = 1; i <= count; i++) {
			// For i = 1 the phone is "139000000" + 11 = 13900000011, and for i = 12 it is
			// 13900000022, so the followed users get distinct numbers named 主播1, 主播2 and so on.
			me.followIds.add(server.addUser("139000000" + (10 + i), "pass" + i, "主播" + i).clientid);
		}
		// The count is set by hand to match the number of ids just added to followIds.
		me.follows = count;
		logIn("13800000001", "secret1");
		main = Robolectric.buildActivity(MainFragActivity.class).setup().get();
	}

	private ListView followsTab() {
		click(main, R.id.ofollow);
		// Waiting lets the tab's first page arrive before the list is read.
		idleFor(100);
		return (ListView) main.findViewById(R.id.ofollow_listview);
	}

	/**
	 * Only OtuiUserBean items are counted, so header and footer items are left out. With 12
	 * follows and ten a page, the first page gives 10.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof OtuiUserBean) {
				names.add(((OtuiUserBean) item).getUsername());
			}
		}
		return names;
	}

	/**
	 * Depth-first search in child order for a TextView whose whole text equals the given text;
	 * returns the first match or null.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View row(ListView list, int i) {
		// Data row i is child i + 1 less the first visible position, because position 0 is a
		// header row: with nothing scrolled, data row 0 is child 1.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	/** Swipes data row i left, checks that its menu shows 取消关注, and taps it. */
	private static void swipeAndTapMenu(ListView list, int i) {
		View row = swipeRowLeft(list, i);
		// A missing menu makes find return null, so a swipe that did not open the menu fails here,
		// before the tap.
		assertTrue(find(row, "取消关注").isShown());
		tapOpenMenu(list, row);
	}

	@Test
	public void followsTabPagesRefreshesAndUnfollows() {
		openMain(12);
		ListView list = followsTab();
		// Twelve follows at ten a page: only the first page is shown.
		assertEquals(10, names(list).size());

		// load more: the footer at the end of the list
		list.scrollListBy(10000);
		// The scroll brings the load-more footer into the list's children so find can reach it.
		idleFor(100);
		// performClick returns true only when a click listener ran.
		assertTrue(find(list, "加载更多").performClick());
		idleFor(2000);
		// 10 from the first page plus the remaining 2.
		assertEquals(12, names(list).size());

		// pull down at the top reloads the first page
		list.scrollListBy(-10000);
		idleFor(100);
		for (float y : new float[] { 30, 60, 200, 350 }) {
			// DOWN at y 30, then MOVEs to 60, 200 and 350: a 320-pixel drag down from the top of
			// the list.
			touch(list, y == 30 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y);
		}
		touch(list, MotionEvent.ACTION_UP, 100, 350);
		idleFor(100);
		// The refresh reloads only the first page, so the count drops back from 12 to 10.
		assertEquals(10, names(list).size());
		// A successful refresh stores its refresh time.
		assertFalse(RefreshTime.getRefreshTime(main).isEmpty());

		// swipe the first row left, tap 取消关注 and confirm
		swipeAndTapMenu(list, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定取消关注？", ((TextView) confirm.findViewById(R.id.dialog_title)).getText().toString());
		assertTrue(confirm.findViewById(R.id.dialog_right_btn).performClick());
		waitForToast("取消关注成功");
		assertFalse(names(list).contains("主播1"));
		// One of the 12 follows is gone on the server.
		assertEquals(11, me.followIds.size());
		// The local friend database, read as page 1 of up to 20, also holds 11.
		assertEquals(11, FriendManager.getInstance(main).getFriend(me.clientid + "", 1, 20).size());
	}

	@Test
	public void unfollowLowersTheMeCountAndAShortListHasNoLoadMore() {
		openMain(9);
		click(main, R.id.ome);
		TextView follows = (TextView) main.findViewById(R.id.id_follows);
		// The Me tab shows the follow count above 关注 on two lines.
		waitFor(() -> "9\n关注".equals(follows.getText().toString()));
		ListView list = followsTab();
		assertEquals(9, names(list).size());
		list.scrollListBy(10000);
		idleFor(100);
		View footer = find(list, "加载更多");
		// Nine follows fit on one page, so the footer is either not built or hidden.
		assertTrue(footer == null || !footer.isShown());

		// cancelling keeps the user
		list.scrollListBy(-10000);
		idleFor(100);
		swipeAndTapMenu(list, 0);
		// The left button cancels, so nothing is removed.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick());
		assertEquals(9, names(list).size());

		// confirming removes the user here, in myfollows and on the server, and lowers the Me count
		String id = ((OtuiUserBean) list.getAdapter().getItem(1)).getClientid();
		swipeAndTapMenu(list, 0);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick());
		waitForToast("取消关注成功");
		assertEquals(8, names(list).size());
		assertEquals("8\n关注", follows.getText().toString());
		// myfollows holds the ids as quoted strings, so the quoted id is searched for to avoid
		// matching part of another id.
		assertFalse(app.getProperties("myfollows").contains("\"" + id + "\""));
		assertEquals(8, me.follows);

		// a row opens that user's profile (positions count the header row)
		idleFor(100);
		// After the removal, item 1 is the user who moved up into the first data row.
		String next = ((OtuiUserBean) list.getAdapter().getItem(1)).getClientid();
		// Position 1 is the first data row, counting the header row.
		assertTrue(list.performItemClick(row(list, 0), 1, 0));
		assertEquals(next, shadowOf(main).getNextStartedActivity().getStringExtra("userId"));
	}

	@Test
	public void aFailedUnfollowClosesTheDialogsAndSaysSo() {
		openMain(2);
		ListView list = followsTab();
		// already unfollowed elsewhere: the server's message
		me.followIds.remove(Integer.valueOf(((OtuiUserBean) list.getAdapter().getItem(1)).getClientid()));
		swipeAndTapMenu(list, 0);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick());
		waitForToast("没有关注该用户");
		// Neither the confirm dialog nor any other dialog shown along the way may stay open after
		// the failure.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}

		// the server can't be reached
		server.stop();
		idleFor(100);
		swipeAndTapMenu(list, 0);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick());
		// With no server, the app's own failure message is shown instead of the server's.
		waitForToast("取消关注失败");
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}
}
