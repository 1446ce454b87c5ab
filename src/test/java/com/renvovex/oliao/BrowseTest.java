/*
 * Tests browsing hosts on the main screen. openMain seeds twelve hosts whose ordering fields
 * differ and opens MainFragActivity for a logged-in user; the tests then switch among four
 * ordering tabs, compare the grid's first ten names with the server's users sorted by the matching
 * field, scroll to load more, pull down to refresh, and follow hosts. Following is checked in four
 * places: the Me tab count, the server, oliao.properties and FriendManager. The grid is looked up
 * through the shown view tree each time because tabs change which grid is visible.
 */
package com.renvovex.oliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovex.oliao.bean.OtuiUserBean;
import com.renvovex.oliao.config.DefinedConstant;
import com.renvovex.oliao.db.manager.FriendManager;
import com.renvovex.oliao.pullrefresh.ui.PullToRefreshGridView;
import com.renvovex.oliao.ui.activity.MainFragActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.function.ToDoubleFunction;

import oliao.server.ServerStandIn.User;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BrowseTest extends AppTestBase {

	/**
	 * Index 0 is the default ordering; in the first test, indices 1 to 3 are paired with the
	 * follows, scores and phone-time fields.
	 */
	private static final int[] TABS = { R.id.order_by_default, R.id.order_by_follows, R.id.order_by_scores,
			R.id.order_by_phonetime };
	private Activity main;
	private User me;

	/** Twelve hosts whose four ordering fields all differ, then the main screen of a logged-in user. */
	private void openMain() {
		for (int i = 1; i <= 12; i++) {
			User u = server.addUser("139000000" + (10 + i), "pass" + i, "主播" + i);
			u.defaultlevel = i;
			// Since 5 and 7 share no factor with 13, i*5 % 13 and i*7 % 13 give twelve distinct
			// values for i = 1..12; e.g. i=1 gives followeds 5 and sumtime 7, i=2 gives 10 and 1.
			// Scores run from 12.5 down to 1.5, so every ordering has one expected order.
			u.followeds = (i * 5) % 13;
			u.scores = 13 - i + 0.5;
			u.sumtime = (i * 7) % 13;
		}
		me = server.addUser("13800000001", "secret1", "小明");
		me.usertype = "1";
		logIn("13800000001", "secret1");
		main = Robolectric.buildActivity(MainFragActivity.class).setup().get();
		// Lets delayed startup work on the main screen run on the looper clock.
		idleFor(800);
	}

	private static <T extends View> T shown(View root, Class<T> type) {
		// Depth-first search that returns the first view of the type that is shown, meaning it and
		// all its ancestors are visible, so a grid in a hidden tab is skipped.
		if (type.isInstance(root) && root.isShown()) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = shown(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private PullToRefreshGridView pull() {
		return shown(main.getWindow().getDecorView(), PullToRefreshGridView.class);
	}

	private GridView grid() {
		return pull().getRefreshableView();
	}

	private List<String> gridNames() {
		List<String> names = new ArrayList<String>();
		// Names come from the adapter, so rows not laid out on screen count as well.
		for (int i = 0; i < grid().getAdapter().getCount(); i++) {
			names.add(((OtuiUserBean) grid().getAdapter().getItem(i)).getUsername());
		}
		return names;
	}

	private List<String> topTen(ToDoubleFunction<User> field) {
		List<User> users = server.users();
		// Sorted from highest to lowest, then cut to the ten names a first page holds.
		users.sort(Comparator.comparingDouble(field).reversed());
		List<String> names = new ArrayList<String>();
		for (User u : users.subList(0, 10)) {
			names.add(u.username);
		}
		return names;
	}

	/** Pulls the grid down from its top, as a finger does */
	private void pullDown() {
		grid().setSelection(0);
		idleFor(100);
		long t = SystemClock.uptimeMillis();
		// With the grid at its first row: down at y=50, moves to 90, 300 and 400, then up at 400,
		// all at x=100 and 20 ms apart, a 350 px downward drag.
		float[] ys = { 50, 90, 300, 400, 400 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pull().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
		}
	}

	@Test
	public void browseOrderingsRefreshPagesAndFollow() {
		openMain();
		click(main, R.id.order_by_default);
		idleFor(800);
		waitFor(() -> grid().getAdapter().getCount() == 10);
		assertEquals(topTen(u -> u.defaultlevel), gridNames());

		// scrolling to the end loads the next page once, even when a fling comes while it loads
		// (holding the server stand-in keeps the page back until the fling has run)
		synchronized (server) {
			grid().setSelection(9);
			idleFor(100);
			grid().fling(-1000);
			idleFor(500);
		}
		// The server holds 13 users (twelve hosts plus the logged-in user), so the next page adds
		// three; >= lets the check below catch a duplicate page.
		waitFor(() -> grid().getAdapter().getCount() >= 13);
		try {
			Thread.sleep(300); // a second request for the page would be answered by now
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		idleFor(100);
		// Exactly 13: a second load of the same page would give 16.
		assertEquals(13, gridNames().size());

		// pulling down reloads page 1
		server.addUser("13900000099", "pass99", "新主播").defaultlevel = 99;
		pullDown();
		waitFor(() -> grid().getAdapter().getCount() == 10);
		assertEquals("新主播", gridNames().get(0));

		List<ToDoubleFunction<User>> fields = List.of(u -> u.followeds, u -> u.scores, u -> u.sumtime);
		// Tab i is checked against fields.get(i - 1).
		for (int i = 1; i < 4; i++) {
			click(main, TABS[i]);
			idleFor(800);
			waitFor(() -> grid().getAdapter().getCount() == 10);
			assertEquals(topTen(fields.get(i - 1)), gridNames());
		}

		// following from a card: the button changes, the server, the follows tab and the Me count
		click(main, R.id.ome);
		TextView follows = (TextView) main.findViewById(R.id.id_follows);
		// Starting from zero shows that the "1" below comes from this follow.
		waitFor(() -> "0\n关注".equals(follows.getText().toString()));
		click(main, R.id.otui);
		idleFor(100);
		View card = grid().getChildAt(0);
		String name = ((TextView) card.findViewById(R.id.txt_username)).getText().toString();
		View button = card.findViewById(R.id.btn_follow);
		assertTrue(button.performClick());
		// The button background changes right on the tap, before the server replies.
		assertEquals(R.drawable.white_have_followed, shadowOf(button.getBackground()).getCreatedFromResId());
		waitFor(() -> me.followIds.size() == 1);
		// The only id the server recorded must belong to the card's host.
		assertEquals(name, server.user(me.followIds.iterator().next()).username);
		assertEquals("1\n关注", follows.getText().toString());
		click(main, R.id.ofollow);
		idleFor(100);
		TextView row = (TextView) main.findViewById(R.id.ofollow_listview).findViewById(R.id.txt_username);
		assertEquals(name, row.getText().toString());

		// the main screen opened anew shows the ordering last chosen, highlighted
		Activity again = Robolectric.buildActivity(MainFragActivity.class).setup().get();
		View tab = again.findViewById(R.id.order_by_phonetime);
		// The loop above ended on the phone-time tab, so that choice must still hold in a new
		// activity instance.
		assertEquals(R.drawable.order_phonetime_selected, shadowOf(tab.getBackground()).getCreatedFromResId());
	}

	/** The followed ids kept in oliao.properties */
	private List<String> myFollows() {
		// myfollows holds a JSON array of ids as strings.
		return new Gson().fromJson(app.getProperties("myfollows"), new TypeToken<List<String>>() {
		}.getType());
	}

	@Test
	public void followFromEachOrderingCountsOnceEverywhere() {
		openMain();
		click(main, R.id.ome);
		TextView follows = (TextView) main.findViewById(R.id.id_follows);
		waitFor(() -> "0\n关注".equals(follows.getText().toString()));
		click(main, R.id.otui);
		for (int i = 0; i < 4; i++) {
			click(main, TABS[i]);
			idleFor(800);
			waitFor(() -> grid().getChildCount() > 0);
			View button = null;
			// Takes the first card still tagged add_follows, since a host followed from an earlier
			// tab may lead this ordering too.
			for (int c = 0; button == null; c++) {
				View b = grid().getChildAt(c).findViewById(R.id.btn_follow);
				button = "add_follows".equals(b.getTag(R.id.tag_follow)) ? b : null;
			}
			// a second tap on a card already followed does nothing
			button.performClick();
			button.performClick();
			int n = i + 1;
			// n is an effectively final copy of i + 1 for use in the lambda.
			waitFor(() -> me.followIds.size() == n);
		}
		idleFor(100);
		assertEquals("4\n关注", follows.getText().toString());
		assertEquals(4, me.follows);
		// The set having the same size as the list shows no id was stored twice.
		assertEquals(4, new LinkedHashSet<String>(myFollows()).size());
		assertEquals(4, myFollows().size());
		// The local friend store must hold the same four entries for this user.
		assertEquals(4, FriendManager.getInstance(main).getFriend(me.clientid + "", 1, 10).size());
	}

	@Test
	public void failedLoadsAndFollowsLeaveTheGridUsable() throws Exception {
		openMain();
		click(main, R.id.ome);
		TextView follows = (TextView) main.findViewById(R.id.id_follows);
		waitFor(() -> "0\n关注".equals(follows.getText().toString()));
		click(main, R.id.otui);
		String props = DefinedConstant.SDCARD_URL + "/oliao.properties";
		// Runs for the default and scores tabs.
		for (int i : new int[] { 0, 2 }) {
			click(main, TABS[i]);
			idleFor(800);
			waitFor(() -> grid().getAdapter().getCount() == 10);
			// no follow list stored yet
			Properties p = app.loadPropConfig(app, props);
			// Removed and saved back so that the follow below starts with no stored list.
			p.remove("myfollows");
			app.savePropConfig(app, props, p);

			// a next page the server fails to give is asked for again on the next scroll
			String url = DefinedConstant.BASE_URL;
			// A wrong path prefix makes the next-page request fail; the toast text names the
			// missing path.
			DefinedConstant.BASE_URL = url + "gone" + i + "/";
			grid().setSelection(9);
			waitForToast("没有这个文件: /gone" + i + "/api/findUsersOrderBy");
			DefinedConstant.BASE_URL = url;
			// Back to the top and down again, so scrolling to the end asks for the same page a
			// second time.
			grid().setSelection(0);
			idleFor(100);
			grid().setSelection(9);
			// Both pages now hold all users on the server.
			waitFor(() -> grid().getAdapter().getCount() == server.users().size());

			// with the server down a refresh ends, and a follow is taken back everywhere
			server.stop();
			pullDown();
			TextView hint = (TextView) ((ViewGroup) pull().getChildAt(0)).getChildAt(0);
			// The pull put the header into its refreshing text, and the tap below comes while that
			// refresh is running.
			assertEquals("正在刷新...", hint.getText().toString());
			assertTrue(grid().getChildAt(0).findViewById(R.id.btn_follow).performClick());
			// Waits until both the refresh has ended and the follow has been undone on the card.
			waitFor(() -> "下拉刷新".equals(hint.getText().toString())
					&& "add_follows".equals(grid().getChildAt(0).findViewById(R.id.btn_follow).getTag(R.id.tag_follow)));
			// No dialog is left showing after the failures.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// The failed follow is undone on the Me count, in the properties file and in the
			// friend store.
			assertEquals("0\n关注", follows.getText().toString());
			assertEquals(List.of(), myFollows());
			assertEquals(0, FriendManager.getInstance(main).getFriend(me.clientid + "", 1, 10).size());
			// The server restarts on a new port, so BASE_URL is pointed at it again before the
			// next tab.
			server.start(0);
			DefinedConstant.BASE_URL = server.baseUrl();
		}
	}

	/** A new user at the top of every ordering */
	private void addTopUser(int k) {
		User u = server.addUser("137000000" + (10 + k), "pass", "新人" + k);
		// 100 + k is above every seeded value and above every earlier new user's 100 + j for j <
		// k, so each new user leads every ordering.
		u.defaultlevel = u.followeds = u.sumtime = 100 + k;
		u.scores = 100 + k;
	}

	@Test
	public void afterRefreshTheNextPageIsPageTwoAgain() {
		openMain();
		for (int i = 0; i < 4; i++) {
			click(main, TABS[i]);
			idleFor(800);
			waitFor(() -> grid().getAdapter().getCount() == 10);
			grid().setSelection(9);
			idleFor(100);
			// With a new user added on each loop, this count grows by one every time.
			waitFor(() -> grid().getAdapter().getCount() == server.users().size());
			addTopUser(i);
			pullDown();
			waitFor(() -> grid().getAdapter().getCount() == 10);
			// The refreshed first page must show the new user at the top.
			assertEquals("新人" + i, gridNames().get(0));
			// After the refresh, scrolling must load page two again; going on from the page
			// reached before the refresh would leave the count short.
			grid().setSelection(9);
			idleFor(100);
			waitFor(() -> grid().getAdapter().getCount() == server.users().size());
		}
	}
}
