/*
 * Tests the messages tab and MessageManager, which keeps the call records the call screen saves.
 * save writes one outgoing, unread record per call. The tab shows one row per user with that
 * user's newest record and unread count. Opening a row marks it read and opens
 * MessageListActivity, which can start a call, and swiping a row deletes that user's records. The
 * second test calls MessageManager directly for paging, grouping, unread counts and updating on
 * the same user and time.
 */
package com.renvovex.oliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovex.oliao.bean.SQLiteMsgBean;
import com.renvovex.oliao.db.manager.MessageManager;
import com.renvovex.oliao.ui.activity.CallOutActivity;
import com.renvovex.oliao.ui.activity.MainFragActivity;
import com.renvovex.oliao.ui.activity.MessageListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessagesTest extends AppTestBase {

	/** A call record as the call screen saves it: the other user, time and text. */
	private void save(int userid, String username, long ptime, String content) {
		// The phone number is "1390000000" plus the user id, so user 2 gets 13900000002, the
		// number checked later as call_phone.
		MessageManager.getInstance(app).saveOrUpdateMsg(new SQLiteMsgBean(userid, username, "1390000000" + userid,
				String.valueOf(ptime), content, "", SQLiteMsgBean.UNREAD, 0, SQLiteMsgBean.TYPE_OUT));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
	@Test
	public void messagesTabShowsOpensAndDeletesConversations() {
		// The balance of 5 comes back as the double 5.0 in the call intent.
		server.addUser("13800000001", "secret1", "小明").useraccount = 5;
		save(5, "老王", 1000, "向主播老王播出电话，通话时长00:10");
		save(2, "主播小红", 2000, "向主播主播小红播出电话，通话时长01:05");
		save(2, "主播小红", 3000, "向主播主播小红播出电话，通话时长00:07");
		MainFragActivity main = Robolectric.buildActivity(MainFragActivity.class, logIn("13800000001", "secret1")).setup().get();
		click(main, R.id.omsg);
		ListView list = (ListView) main.findViewById(R.id.msglistview);
		// Two conversations plus one header row; footers are subtracted because getCount includes
		// them.
		assertEquals(2 + 1, list.getCount() - list.getFooterViewsCount());
		// Child 1 is the first conversation, 主播小红, whose newest record at time 3000 is newer than
		// 老王's at 1000.
		View first = list.getChildAt(1);
		assertEquals("主播小红", text(first, R.id.txt_username));
		assertEquals("向主播主播小红播出电话，通话时长00:07", text(first, R.id.txt_lastmsg));
		// 主播小红 has two unread records and 老王 one.
		assertEquals("2", text(first, R.id.paopao));
		assertEquals("1", text(list.getChildAt(2), R.id.paopao));

		// opening the conversation marks it read and shows its call records
		assertTrue(list.performItemClick(first, 1, 1));
		// Idling lets the read mark reach the row, so the unread bubble is gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.paopao).getVisibility());
		Intent open = shadowOf(main).getNextStartedActivity();
		MessageListActivity history = Robolectric.buildActivity(MessageListActivity.class, open).setup().get();
		assertEquals("主播小红", text(history.getWindow().getDecorView(), R.id.id_title));
		ListView records = (ListView) history.findViewById(R.id.msglistview);
		assertEquals(2, records.getCount());
		assertEquals("向主播主播小红播出电话，通话时长00:07", text(records.getChildAt(1), R.id.textview_content_l));
		// and calls from there, after the balance check
		click(history, R.id.request_call);
		// The call screen starts only after the balance check, so the test waits for the start
		// instead of reading it at once.
		Intent call = waitForStarted(history);
		assertEquals(CallOutActivity.class.getName(), call.getComponent().getClassName());
		assertEquals(2, call.getIntExtra("userid", 0));
		assertEquals("13900000002", call.getStringExtra("call_phone"));
		assertEquals(5.0, call.getDoubleExtra("useraccount", -1), 0);

		// swiping the other conversation left and deleting it removes it
		tapOpenMenu(list, swipeRowLeft(list, 1));
		assertEquals(1, MessageManager.getInstance(app).getRecentMsgList().size());
		assertEquals(1 + 1, list.getCount() - list.getFooterViewsCount());
		assertEquals("主播小红", text(list.getChildAt(1), R.id.txt_username));
	}

	@Test
	public void recentListPagesAndUnreadCounts() {
		for (int t = 1; t <= 12; t++) {
			// Twelve records for user 2 at times 1000 to 12000.
			save(2, "主播小红", t * 1000, "第" + t + "通");
		}
		save(3, "小蓝", 500, "更早的一通");
		MessageManager manager = MessageManager.getInstance(app);
		// the history with one user, ten a page, newest first
		List<SQLiteMsgBean> page1 = manager.getAllMsgsByUserid(2, 1, 10);
		assertEquals(10, page1.size());
		assertEquals("第12通", page1.get(0).content);
		// Page 2 holds the two oldest records, 第2通 and 第1通, so its item 1 is 第1通.
		assertEquals("第1通", manager.getAllMsgsByUserid(2, 2, 10).get(1).content);
		// one row per user, newest first, with its last message and unread count
		List<SQLiteMsgBean> recent = manager.getRecentMsgList();
		assertEquals(2, recent.size());
		assertEquals("第12通", recent.get(0).content);
		// All twelve of user 2's records are unread, and 小蓝's single record gives 1.
		assertEquals(12, recent.get(0).account_unread);
		assertEquals(1, recent.get(1).account_unread);
		// the same user and time updates the record instead of adding one
		save(3, "小蓝", 500, "更早的一通，改过");
		// Only user 2's records are marked read.
		manager.updateHaveRead(2);
		recent = manager.getRecentMsgList();
		assertEquals(0, recent.get(0).account_unread);
		assertEquals("更早的一通，改过", recent.get(1).content);
		assertEquals(1, recent.get(1).account_unread);
		manager.deleteAllByUserid("2");
		// With user 2's records deleted, 小蓝 (user 3) is the only and first row.
		assertEquals(3, manager.getRecentMsgList().get(0).userid);
	}
}
