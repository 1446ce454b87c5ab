/*
 * Runs the app's main screen, where four bottom buttons switch one content area between four
 * fragments. Each fragment is created on its first selection and after that only hidden and shown,
 * so a tab keeps its state while another tab is visible. onClick turns a button id into a tab
 * index for setTabSelection, which hides every existing fragment, adds or shows the chosen one in
 * a single transaction, and swaps the blue and gray button backgrounds through the shared flag
 * field. onCreate also marks in preferences that this screen was reached and broadcasts the client
 * credentials for login.
 */
package com.renvovex.oliao.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.application.SysApplication;
import com.renvovex.oliao.ui.fragment.OFollowFragment;
import com.renvovex.oliao.ui.fragment.OMeFragment;
import com.renvovex.oliao.ui.fragment.OMsgFragment;
import com.renvovex.oliao.ui.fragment.OTuiFragment;

public class MainFragActivity extends BaseActivity implements View.OnClickListener {


	/**
	 * Each fragment field stays null until its tab is first selected, and hideFragments and
	 * setTabSelection use that null to choose between adding and showing.
	 */
	private OTuiFragment otuifrag;
	private OMsgFragment omsgfrag;
	private OFollowFragment ofollowfrag;
	private OMeFragment omefrag;
	private FragmentManager fragmentManager;
	private TextView titletext;
	// 底部状态栏
	private Button otuibtn, omsgbtn, ofollowbtn, omebtn;
	private RelativeLayout layout;
	// 背景色变换数据，1表示otui；2表示omsg；3表示ofollow；4表示ome
	private int flag = 0;

	/** back键返回信号处理 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the user to the home screen instead of finishing, so this activity stays
		// alive in its task, and posts the running notification below. Other keys, such as volume,
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回主界面代码
			Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(mHomeIntent);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.oliao_small,
				"偶聊", System.currentTimeMillis());
		// 一直通知
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// 使用默认灯光
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;

		CharSequence contentTitle = "偶聊";
		CharSequence contentText = "正在运行中";

		// 创建通知事件发生时执行的动作(ACTION_BRINGTOFRONT)
		Intent notificationIntent = new Intent("renvovex.oliao.action.BringToFront");
		// Tapping the notification sends a broadcast rather than starting an activity.
		// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent across back presses
		// while taking this intent's extras.
		PendingIntent contentItent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Title and text are given only through the extras bundle; no builder or custom content
		// view is used.
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
		notification.contentIntent = contentItent;
		// With id 0, each back press replaces the same notification rather than stacking new ones.
		mNotificationManager.notify(0, notification);
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Content is set only after the no-title request above, because Android throws when a
		// window feature is requested after setContentView.
		setContentView(R.layout.mainfrag);
		SysApplication.getInstance().addActivity(this);

		// Writes isFirstIn as false on every creation, so any code reading first_pref sees that
		// the main screen has already been opened. commit writes synchronously before the UI setup
		// continues.
		SharedPreferences preferences = getSharedPreferences(
				"first_pref", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// 存入数据
		editor.putBoolean("isFirstIn", false);
		// 提交修改
		editor.commit();

		fragmentManager = getFragmentManager();

		// 底部导航初始化
		otuibtn = (Button) findViewById(R.id.otui);
		omsgbtn = (Button) findViewById(R.id.omsg);
		ofollowbtn = (Button) findViewById(R.id.ofollow);
		omebtn = (Button) findViewById(R.id.ome);
		// 布局控件初始化
		titletext = (TextView) findViewById(R.id.id_title);
		layout = (RelativeLayout) findViewById(R.id.title_layout);
		// 布局点击事件
		otuibtn.setOnClickListener(this);
		omsgbtn.setOnClickListener(this);
		ofollowbtn.setOnClickListener(this);
		omebtn.setOnClickListener(this);
		// 开机默认加载最近界面
		setDefaultFragment();

		// 连接裕众信api
		connectYZX();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}
	/**
	 * Reads clientnum and clientpass from the application properties and broadcasts them with the
	 * sid fields under the action com.yzx.login. setPackage restricts delivery to receivers in
	 * this app's own package.
	 */
	private void connectYZX() {
		// 获取裕众信clientID
		String cliend_id = ApplicationContext.getInstance().getProperties(
				"clientnum");
		String cliend_pwd = ApplicationContext.getInstance().getProperties(
				"clientpass");
		Intent intent = new Intent("com.yzx.login");
		intent.setPackage(getPackageName());
		intent.putExtra("cliend_id", cliend_id).putExtra("cliend_pwd", cliend_pwd)
		.putExtra("sid","YOUR_SID").putExtra("sid_pwd", "YOUR_SID_PASSWORD");
		sendBroadcast(intent);
	}
	/**
	 * 开启默认Fragment
	 */
	private void setDefaultFragment() {
		// Index 1 is the otui tab, so the screen opens on it. Because flag starts at 0,
		// changeOtherBack grays nothing on this first call.
		setTabSelection(1);
	}

	@Override
	public void onClick(View v) {
		// Button ids map onto the same 1 to 4 numbering that flag and changeOtherBack use.
		switch (v.getId()) {
		case R.id.otui:
			setTabSelection(1);
			break;
		case R.id.omsg:
			setTabSelection(2);
			break;
		case R.id.ofollow:
			setTabSelection(3);
			break;
		case R.id.ome:
			setTabSelection(4);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。1表示otui，2表示omsg，3表示ofollow，其他表示ome。
	 */
	private void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Every case follows one pattern: on first use, create the fragment and add it to
		// id_content, otherwise show it, then restyle the buttons only if the tab changed. Any
		// index other than 1, 2 or 3 lands on the ome tab.
		switch (index) {
		case 1:
			if (otuifrag == null) {
				// 如果OTuiFragment为空，则创建一个并添加到界面上
				otuifrag = new OTuiFragment();
				transaction.add(R.id.id_content, otuifrag);
			} else {

				// 如果OTuiFragment不为空，则直接将它显示出来
				transaction.show(otuifrag);
			}
			// changeOtherBack must run before flag is overwritten, because it reads the previous
			// tab from flag. For example, with flag 2, choosing otui turns otui blue, grays omsg,
			// then sets flag to 1. Re-selecting the current tab skips this block.
			if (flag != 1) {
				otuibtn.setBackgroundResource(R.drawable.otui_blue);
				changeOtherBack();
				flag = 1;
			}
			break;
		case 2:
			if (omsgfrag == null) {
				// 如果OMsgFragment为空，则创建一个并添加到界面上
				omsgfrag = new OMsgFragment();
				transaction.add(R.id.id_content, omsgfrag);
			} else {
				// 如果OMsgFragment不为空，则直接将它显示出来
				transaction.show(omsgfrag);
			}
			if (flag != 2) {
				omsgbtn.setBackgroundResource(R.drawable.omessage_blue);
				changeOtherBack();
				flag = 2;
			}
			break;
		case 3:
			if (ofollowfrag == null) {
				// 如果OFollowFragment为空，则创建一个并添加到界面上
				ofollowfrag = new OFollowFragment();
				transaction.add(R.id.id_content, ofollowfrag);
			} else {
				// 如果OFollowFragment不为空，则直接将它显示出来
				transaction.show(ofollowfrag);
			}
			if (flag != 3) {
				ofollowbtn.setBackgroundResource(R.drawable.ofollow_blue);
				changeOtherBack();
				flag = 3;
			}
			break;
		default:
			if (omefrag == null) {
				// 如果OMeFragment为空，则创建一个并添加到界面上
				omefrag = new OMeFragment();
				transaction.add(R.id.id_content, omefrag);
			} else {
				// 如果OMeFragment不为空，则直接将它显示出来
				transaction.show(omefrag);
			}
			if (flag != 4) {
				omebtn.setBackgroundResource(R.drawable.ome_blue);
				changeOtherBack();
				flag = 4;
			}
			break;
		}
		// The hide, add and show steps queued above are applied together by this single commit.
		transaction.commit();
	}

	private void clearSelection() {
	}

	// 将上一个选中的按钮恢复为灰色
	private void changeOtherBack() {
		// flag still holds the tab that is losing selection here. A value of 0 matches no case, so
		// nothing is grayed.
		switch (flag) {
		case 1:
			otuibtn.setBackgroundResource(R.drawable.otui_gray);
			break;
		case 2:
			omsgbtn.setBackgroundResource(R.drawable.omessage_gray);
			break;
		case 3:
			ofollowbtn.setBackgroundResource(R.drawable.ofollow_gray);
			break;
		case 4:
			omebtn.setBackgroundResource(R.drawable.ome_gray);
			break;
		}
	}

	// 将所有的Fragment都置为隐藏状态。
	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments that already exist are hidden. Hiding the one about to be shown is undone
		// by the show that follows in the same transaction.
		if (otuifrag != null) {
			transaction.hide(otuifrag);
		}
		if (ofollowfrag != null) {
			transaction.hide(ofollowfrag);
		}
		if (omsgfrag != null) {
			transaction.hide(omsgfrag);
		}
		if (omefrag != null) {
			transaction.hide(omefrag);
		}
	}

}
