/*
 * Tests the Me tab through MeTabBase: the profile fields and paged posts, the signature saved
 * three seconds after typing stops, and the delete and comment dialogs of an ordinary user. It
 * also covers failures reported by the server and failures from a stopped server. failEach runs
 * the comment, delete-comment and delete-post paths against the first post and checks each
 * failure's toast. assertNoLoadingDialog checks that no progress dialog is left showing.
 */
package com.renvovex.oliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renvovex.oliao.bean.ShuoShuoBean;
import com.renvovex.oliao.tools.ApiClent;
import com.renvovex.oliao.ui.activity.MainFragActivity;
import com.renvovex.oliao.ui.views.ShuoShuoListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import oliao.server.ServerStandIn.User;

public class MeTest extends MeTabBase {

	@Test
	public void meTabShowsProfileAndPostsAndSavesTheSignatureWhenTypingStops() {
		User me = host();
		for (int i = 1; i <= 12; i++) {
			// Times run 1000 to 12000, so 说说12 is the newest and comes first.
			addPost(me, 1000L * i, "说说" + i);
		}
		MainFragActivity main = openMe();
		assertEquals("5\n人气", text(main.findViewById(R.id.id_followeds)));
		assertEquals("1\n关注", text(main.findViewById(R.id.id_follows)));
		assertEquals("金牌主播", text(main.findViewById(R.id.id_authen_tag)));
		assertEquals("你好", text(main.findViewById(R.id.id_signature_edit)));
		// newest first, ten a page; scrolling to the end loads the rest
		ListView list = list(main);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("说说12", ((ShuoShuoBean) list.getAdapter().getItem(0)).getPubContent());
		// Selecting the last of the ten rows reaches the end of the list and loads the remaining
		// two posts.
		list.setSelection(9);
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("说说1", ((ShuoShuoBean) list.getAdapter().getItem(11)).getPubContent());

		// each keystroke restarts the three seconds
		EditText signature = (EditText) main.findViewById(R.id.id_signature_edit);
		signature.setText("新");
		idleFor(2000);
		// This edit comes 2000 ms after the first one.
		signature.setText("新的签名");
		idleFor(2900);
		// 2900 ms after the last edit, nothing is saved yet, so the server still has the old
		// signature.
		assertEquals("你好", me.signature);
		// The final 100 ms makes 3000 ms since the last edit, and the save goes out.
		idleFor(100);
		waitFor(() -> "新的签名".equals(app.getProperties("signature")));
		assertEquals("新的签名", me.signature);
	}

	@Test
	public void ordinaryUserDeletesOnlyAfterConfirmingAndCannotSendAnEmptyComment() {
		User me = host();
		// usertype "0" makes this user an ordinary user, not a host.
		me.usertype = "0";
		String postId = addPost(me, 1000L, "旧说说");
		Reply r = new Reply();
		// User 2, who wrote this comment, appears as 小明 in the row's comment list.
		ApiClent.addComment("2", "2000", "好", postId, r);
		waitFor(() -> r.done);
		MainFragActivity main = openMe();
		// an ordinary user's Me tab has no counts, details or authentication
		assertEquals(View.GONE, main.findViewById(R.id.id_follows).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.id_details).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layout_authen).getVisibility());
		ListView list = list(main);

		inRow(list, 0, R.id.delete_shuo).performClick();
		assertEquals("确定删除此说说？", text(inDialog(R.id.dialog_title)));
		clickInDialog(R.id.dialog_left_btn);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Cancelling keeps the post both in the list and on the server.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, server.posts(me.clientid).size());

		inRow(list, 0, R.id.comment_shuo).performClick();
		// The comment dialog is confirmed without any text typed.
		clickInDialog(R.id.dialog_right_btn);
		assertEquals("您还没有输入评论内容", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.posts(me.clientid).get(0).comments.size());

		// a long press on 小明's comment deletes it after confirming, here and on the server
		ShuoShuoListView comments = (ShuoShuoListView) inRow(list, 0, R.id.list_comments);
		View comment = comments.getChildAt(0);
		assertEquals("小明 : ", text(comment.findViewById(R.id.username)));
		// The long-click listener is called directly for comment position 0.
		comments.getOnItemLongClickListener().onItemLongClick(comments, comment, 0, 0);
		assertEquals("确定删除此评论？", text(inDialog(R.id.dialog_title)));
		clickInDialog(R.id.dialog_right_btn);
		waitFor(() -> comments.getAdapter().getCount() == 0);
		assertEquals(0, server.posts(me.clientid).get(0).comments.size());
	}

	private static void assertNoLoadingDialog(String toast) {
		waitForToast(toast);
		// Clearing the toasts means the next waitForToast cannot match this toast.
		ShadowToast.reset();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// A loading dialog is told apart by its id_progress_text view; any such dialog must be
			// closed.
			assertTrue(d.findViewById(R.id.id_progress_text) == null || !d.isShowing());
		}
	}

	/** Comments on, deletes a comment of and deletes the first post; each fails with its message. */
	private static void failEach(ListView list, String comment, String deleteComment, String delete) {
		// the comment dialog stays open with its text
		inRow(list, 0, R.id.comment_shuo).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.dialog_content)).setText("你好");
		clickInDialog(R.id.dialog_right_btn);
		assertNoLoadingDialog(comment);
		assertTrue(edit.isShowing());
		assertEquals("你好", text(edit.findViewById(R.id.dialog_content)));
		// The left button closes the dialog that stayed open.
		assertTrue(edit.findViewById(R.id.dialog_left_btn).performClick());

		ShuoShuoListView comments = (ShuoShuoListView) inRow(list, 0, R.id.list_comments);
		comments.getOnItemLongClickListener().onItemLongClick(comments, comments.getChildAt(0), 0, 0);
		clickInDialog(R.id.dialog_right_btn);
		assertNoLoadingDialog(deleteComment);
		// A failed delete keeps the comment in the list.
		assertEquals(1, comments.getAdapter().getCount());

		inRow(list, 0, R.id.delete_shuo).performClick();
		clickInDialog(R.id.dialog_right_btn);
		assertNoLoadingDialog(delete);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A failed delete keeps the post, and the first page stays at ten.
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void failedRequestsCloseTheLoadingDialogKeepTheCommentAndPagingResumes() throws Exception {
		User me = host();
		for (int i = 1; i <= 12; i++) {
			addPost(me, 1000L * i, "说说" + i);
		}
		// Item 0 of the server's posts is the newest one, which shows first on the Me tab.
		String newest = server.posts(me.clientid).get(0).id + "";
		Reply r = new Reply();
		ApiClent.addComment("2", "20000", "好", newest, r);
		waitFor(() -> r.done);
		MainFragActivity main = openMe();
		ListView list = list(main);

		// the newest post is deleted on another device: the server's messages
		Reply d = new Reply();
		// The newest post is removed on the server only, so the screen still shows it and every
		// action on it gets the server's error.
		ApiClent.deletePublishTxt(newest, d);
		waitFor(() -> d.done);
		failEach(list, "说说不存在", "评论不存在", "说说不存在");

		// The port is kept so the server can be started again where the app already connects.
		int port = server.port();
		server.stop();
		failEach(list, "评论失败", "删除失败", "删除失败");
		((EditText) main.findViewById(R.id.id_signature_edit)).setText("新的签名");
		// The three-second save runs against the stopped server.
		idleFor(3000);
		waitForToast("个性签名保存失败");

		// a failed next page is asked for again on the next scroll to the end
		list.setSelection(9);
		waitForToast("获取数据失败");
		server.start(port);
		list.setSelection(0);
		idleFor(100);
		list.setSelection(9);
		// The newest post was deleted, leaving 11 on the server: the ten already shown plus one on
		// the next page.
		waitFor(() -> list.getAdapter().getCount() == 11);
	}
}
