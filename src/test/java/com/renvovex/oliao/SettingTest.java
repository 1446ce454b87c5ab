/*
 * Covers the settings screen reached from the Me tab. Each test seeds the host through the base
 * class, logs in, and builds SettingActivity from the intent the title's right button starts. Rows
 * are read through the adapter as SettingKeyValue items: position 0 is the avatar header and the
 * last is the log-out footer. The edit dialogs are driven with inDialog and clickInDialog, and
 * each save is confirmed by its toast. The tests check the server record, the stored properties
 * and the row values together.
 */
package com.renvovex.oliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.renvovex.oliao.db.model.SettingKeyValue;
import com.renvovex.oliao.service.ConnectionService;
import com.renvovex.oliao.tools.ImageUtils;
import com.renvovex.oliao.ui.activity.LoginActivity;
import com.renvovex.oliao.ui.activity.MainFragActivity;
import com.renvovex.oliao.ui.activity.MyDetailsActivity;
import com.renvovex.oliao.ui.activity.ResettingPassActivity;
import com.renvovex.oliao.ui.activity.SettingActivity;
import com.renvovex.oliao.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oliao.server.ServerStandIn.User;

public class SettingTest extends MeTabBase {

	/**
	 * Set by openSettings; used to check that the Me tab updates and that log-out finishes it.
	 */
	private MainFragActivity main;

	/** Logs in, opens the Me tab and its settings button. */
	private SettingActivity openSettings() {
		main = Robolectric.buildActivity(MainFragActivity.class, logIn("13800000001", "secret1")).setup().get();
		click(main, R.id.ome);
		click(main, R.id.id_title_right_btn);
		return Robolectric.buildActivity(SettingActivity.class, waitForStarted(main)).setup().get();
	}

	private static ListView list(SettingActivity settings) {
		return (ListView) settings.findViewById(R.id.setlistview);
	}

	/** The rows between the avatar header and the log-out footer, as "key=value". */
	private static List<String> rows(SettingActivity settings) {
		List<String> rows = new ArrayList<String>();
		// Skips the header at 0 and the footer at count - 1; with nine items it reads positions 1
		// to 7.
		for (int i = 1; i < list(settings).getAdapter().getCount() - 1; i++) {
			SettingKeyValue row = (SettingKeyValue) list(settings).getAdapter().getItem(i);
			rows.add(row.key + "=" + row.value);
		}
		return rows;
	}

	private static String value(SettingActivity settings, int position) {
		return ((SettingKeyValue) list(settings).getAdapter().getItem(position)).value;
	}

	private static void clickRow(SettingActivity settings, int position) {
		shadowOf(list(settings)).performItemClick(position);
	}

	/** Opens the row's edit dialog, types the text and saves it. */
	private static void edit(SettingActivity settings, int position, String text, String toast) {
		clickRow(settings, position);
		((EditText) inDialog(R.id.dialog_content)).setText(text);
		clickInDialog(R.id.dialog_right_btn);
		waitForToast(toast);
	}

	@Test
	public void settingsShowTheHostsRowsAndSaveNicknameSignatureAndAlipay() {
		User me = host();
		SettingActivity settings = openSettings();
		// A host (usertype "1") gets an online-time row; the value joins onlinedate and onlinetime
		// with "#".
		assertEquals("[昵称=小红, 更改签名=你好, 手机号=13800000001, 支付宝账号=, ID=100001, 修改密码=, 在线时间=每周一、三、日#08:00~22:30]",
				rows(settings).toString());
		// cancel right after save and open the next row: the reply still arrives and saves the sent name
		clickRow(settings, 1);
		((EditText) inDialog(R.id.dialog_content)).setText("小红红");
		inDialog(R.id.dialog_right_btn).performClick();
		inDialog(R.id.dialog_left_btn).performClick();
		clickRow(settings, 2);
		waitForToast("成功修改昵称");
		edit(settings, 2, "新签名", "成功修改个性签名");
		edit(settings, 4, "xh@alipay.com", "成功修改支付宝账号");
		assertEquals("小红红 新签名 xh@alipay.com", value(settings, 1) + " " + value(settings, 2) + " " + value(settings, 4));
		assertEquals("小红红 新签名 xh@alipay.com", me.username + " " + me.signature + " " + me.useremail);
		assertEquals("小红红 新签名 xh@alipay.com",
				app.getProperties("username") + " " + app.getProperties("signature") + " " + app.getProperties("useremail"));
		// the Me tab behind shows the new signature
		assertEquals("新签名", text(main.findViewById(R.id.id_signature_edit)));
	}

	@Test
	public void ordinaryUserRowsOpenDetailsAndPasswordScreens() {
		// An ordinary user gets 我的明细 at position 3 and no online-time row, which moves 修改密码 to
		// position 7.
		host().usertype = "0";
		SettingActivity settings = openSettings();
		assertEquals("[昵称=小红, 更改签名=你好, 我的明细=, 支付宝账号=, 手机号=13800000001, ID=100001, 修改密码=]",
				rows(settings).toString());
		clickRow(settings, 3);
		assertEquals(MyDetailsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		clickRow(settings, 7);
		assertEquals(ResettingPassActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	private static String checkedDays() {
		// Box 1 is Monday through box 7 Sunday; "1010001" reads as Monday, Wednesday and Sunday.
		int[] boxes = { R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6, R.id.checkBox7 };
		StringBuilder days = new StringBuilder();
		for (int box : boxes) {
			days.append(((CheckBox) inDialog(box)).isChecked() ? "1" : "0");
		}
		return days.toString();
	}

	private static String hours() {
		TimePicker from = (TimePicker) inDialog(R.id.timePicker1);
		TimePicker to = (TimePicker) inDialog(R.id.timePicker2);
		// TimePicker values are unpadded, so 08:00 reads "8:0".
		return from.getCurrentHour() + ":" + from.getCurrentMinute() + "~" + to.getCurrentHour() + ":" + to.getCurrentMinute();
	}

	@Test
	public void onlineTimeDialogReadsAndWritesDaysAndHours() {
		User me = host();
		SettingActivity settings = openSettings();
		clickRow(settings, 7);
		assertEquals("1010001", checkedDays());
		assertEquals("8:0~22:30", hours());
		((CheckBox) inDialog(R.id.checkBox7)).setChecked(false);
		((CheckBox) inDialog(R.id.checkBox5)).setChecked(true);
		((TimePicker) inDialog(R.id.timePicker1)).setCurrentHour(9);
		((TimePicker) inDialog(R.id.timePicker1)).setCurrentMinute(5);
		clickInDialog(R.id.dialog_right_btn);
		waitForToast("成功修改在线时间");
		assertEquals("每周一、三、五、#09:05~22:30", value(settings, 7));
		assertEquals("每周一、三、五、#09:05~22:30", me.onlinedate + "#" + me.onlinetime);
		assertEquals("每周一、三、五、#09:05~22:30", app.getProperties("onlinedate") + "#" + app.getProperties("onlinetime"));
		// opening it again reads back what was saved
		clickRow(settings, 7);
		assertEquals("1010100", checkedDays());
		assertEquals("9:5~22:30", hours());
		// a host with no online time yet (login stores it as "") gets an empty dialog
		app.setProperties("onlinedate", "");
		app.setProperties("onlinetime", "");
		// A fresh activity so the dialog reads the properties just cleared.
		clickRow(Robolectric.buildActivity(SettingActivity.class).setup().get(), 7);
		assertEquals("0000000", checkedDays());
		// days set but hours not yet: the dialog opens unfilled too
		app.setProperties("onlinedate", "每周一");
		SettingActivity unset = Robolectric.buildActivity(SettingActivity.class).setup().get();
		clickRow(unset, 7);
		assertEquals("0000000", checkedDays());
		// saved with no day checked, it opens again with none checked
		clickInDialog(R.id.dialog_right_btn);
		// Saving with no box checked stores onlinedate as just "每周".
		waitFor(() -> value(unset, 7).startsWith("每周#"));
		clickRow(unset, 7);
		assertEquals("0000000", checkedDays());
		assertEquals("每周", me.onlinedate);
	}

	private static void writeJpeg(File file, int width, int height) throws IOException {
		// Creates the parent folders first, then writes a blank bitmap of the given size as a JPEG
		// at quality 90.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Taps the avatar row and chooses the gallery (0) or the camera (1). */
	private static void choose(SettingActivity settings, int item) {
		inRow(list(settings), 0, View.NO_ID);
		// Clicks row 0, the avatar header, then picks an item in the chooser that opens: 0 for the
		// gallery, 1 for the camera.
		list(settings).getChildAt(0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Answers the started gallery; waits until the new head is stored. */
	private void answer(SettingActivity settings, User me, Intent result) {
		// Delivers the result to the pending gallery request, then waits until the server's head
		// has changed and the stored property matches it.
		String before = me.userhead;
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		waitFor(() -> !me.userhead.equals(before) && me.userhead.equals(app.getProperties("userhead")));
	}

	private static String size(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Decodes only the bounds, giving the pixel size without loading the image.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return o.outWidth + "x" + o.outHeight;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void galleryPictureIsShrunkAndUploadedAsTheHeadButTheCameraNeedsStorage() throws Exception {
		User me = host();
		SettingActivity settings = openSettings();
		File photo = new File(settings.getCacheDir(), "gallery/p1.jpg");
		writeJpeg(photo, 1000, 800);
		choose(settings, 0);
		answer(settings, me, new Intent().setData(Uri.fromFile(photo)));
		// halved while both sides stay at least 200
		assertEquals("250x200", size(ImageUtils.CACHE_IMAGE_FILE_PATH + "p1.jpg"));

		// a gallery's content Uri is looked up in the media store
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "p2.jpg");
		// The media store assigns a file path, read from the DATA column, and the test writes the
		// picture there.
		Uri content = settings.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		File stored;
		try (Cursor c = settings.getContentResolver().query(content, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			stored = new File(c.getString(0));
		}
		writeJpeg(stored, 400, 900);
		choose(settings, 0);
		answer(settings, me, new Intent().setData(content));
		// 400x900 halves once to 200x450; halving again would drop the width to 100.
		assertEquals("200x450", size(ImageUtils.CACHE_IMAGE_FILE_PATH + stored.getName()));

		// a picked picture the media store has no file for is not uploaded, and says so
		choose(settings, 0);
		// No row was inserted under id 999, so there is no file to upload and the failure toast
		// shows at once.
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999")));
		assertEquals("上传头像失败", ShadowToast.getTextOfLatestToast());

		// the camera has nowhere to save without mounted storage
		choose(settings, 1);
		assertEquals("无法保存照片，请检查SD卡是否挂载", ShadowToast.getTextOfLatestToast());

		// an upload that fails closes the loading dialog, says so and keeps the stored head
		String head = me.userhead;
		server.stop();
		choose(settings, 0);
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		waitForToast("上传头像失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(head, app.getProperties("userhead"));
	}

	@Test
	public void logOutStopsTheServiceAndTheNextStartOpensLogin() {
		host();
		SettingActivity settings = openSettings();
		click(settings, R.id.btn_exitaccount);
		// Log-out stops ConnectionService, opens login and finishes both settings and the main
		// screen behind it.
		assertEquals(ConnectionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertTrue(main.isFinishing());
		// After log-out the splash screen sends the next start to login.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
