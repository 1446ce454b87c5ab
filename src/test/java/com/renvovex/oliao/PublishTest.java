/*
 * Exercises publishing from the Me tab. The test builds the publish screen from the intent the
 * title's left button starts, posts text, then checks the main screen's list, a comment on the new
 * post, deleting it, and a publish that fails after the server stops. The base class supplies
 * host, addPost, openMe, list, inRow and the dialog helpers.
 */
package com.renvovex.oliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.renvovex.oliao.bean.ShuoShuoBean;
import com.renvovex.oliao.ui.activity.MainFragActivity;
import com.renvovex.oliao.ui.activity.PublishTextActivity;
import com.renvovex.oliao.ui.views.ShuoShuoListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import oliao.server.ServerStandIn.User;

public class PublishTest extends MeTabBase {

	private static String content(ListView list, int position) {
		// Reads the adapter's bean rather than a row view, so rows that are not laid out can still
		// be checked.
		return ((ShuoShuoBean) list.getAdapter().getItem(position)).getPubContent();
	}

	@Test
	public void publishedPostShowsAtTheTopTakesACommentAndIsDeletedEverywhere() {
		User me = host();
		// An older post at time 1000 that the new one must sort above.
		addPost(me, 1000L, "旧说说");
		MainFragActivity main = openMe();
		ListView list = list(main);

		click(main, R.id.id_title_left_btn);
		PublishTextActivity publish = Robolectric.buildActivity(PublishTextActivity.class, waitForStarted(main)).setup().get();
		type(publish, R.id.id_publish_text, "新说说");
		click(publish, R.id.btn_publish);
		waitForToast("成功发布说说");
		// A successful publish finishes the publish screen.
		assertTrue(publish.isFinishing());
		assertEquals("新说说", content(list, 0));
		assertEquals("旧说说", content(list, 1));
		assertEquals("新说说", server.posts(me.clientid).get(0).pubContent);

		// the new post takes a comment
		inRow(list, 0, R.id.comment_shuo).performClick();
		((EditText) inDialog(R.id.dialog_content)).setText("沙发");
		clickInDialog(R.id.dialog_right_btn);
		// the app adds the comment when the server's reply reaches it, which may be after the server stored it
		waitFor(() -> ((ShuoShuoListView) inRow(list, 0, R.id.list_comments)).getChildCount() == 1);
		assertEquals("沙发", server.posts(me.clientid).get(0).comments.get(0).commentContent);
		ShuoShuoListView comments = (ShuoShuoListView) inRow(list, 0, R.id.list_comments);
		// Each comment row shows the commenter's name followed by " : ".
		assertEquals("小红 : ", text(comments.getChildAt(0).findViewById(R.id.username)));
		assertEquals("沙发", text(comments.getChildAt(0).findViewById(R.id.comments)));

		// and deleting it asks, then removes it here and on the server
		inRow(list, 0, R.id.delete_shuo).performClick();
		clickInDialog(R.id.dialog_right_btn);
		// The count falls from two to one once the delete reply arrives.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("旧说说", content(list, 0));
		assertEquals(1, server.posts(me.clientid).size());

		// a publish that fails closes the loading dialog, says so and stays on the screen
		click(main, R.id.id_title_left_btn);
		PublishTextActivity again = Robolectric.buildActivity(PublishTextActivity.class, waitForStarted(main)).setup().get();
		type(again, R.id.id_publish_text, "发不出去");
		// Stopped after typing so the screen is ready and only the request fails.
		server.stop();
		click(again, R.id.btn_publish);
		waitForToast("发布说说失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(again.isFinishing());
	}
}
