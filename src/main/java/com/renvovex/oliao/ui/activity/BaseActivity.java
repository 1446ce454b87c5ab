/*
 * Gives activities their shared setup: onCreate removes the title bar, makes the status bar
 * translucent, and caches the application object, the "login_set" preferences and the notification
 * manager. It also records which activity is in the foreground on ApplicationContext, setting it
 * on resume and clearing it on pause or destroy.
 */
package com.renvovex.oliao.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.renvovex.oliao.application.ApplicationContext;
import com.renvovex.oliao.bean.UserEntity;

public class BaseActivity extends Activity {
	/**
	 * A static field shared by every activity and overwritten in each onCreate.
	 * getApplicationContext returns it, so it is null until the first onCreate has run.
	 */
	protected static ApplicationContext aContext;
	protected Context mContext;
	protected SharedPreferences preferences;
	protected NotificationManager notificationManager;

	@Override
	protected void onResume() {
		super.onResume();
		ApplicationContext.getInstance().setCurrentActivity(BaseActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ApplicationContext.getInstance().setCurrentActivity(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 界面销毁的时候为null（已换成新界面时不动）
		if (ApplicationContext.getInstance().getCurrentActivity() == BaseActivity.this) {
			ApplicationContext.getInstance().setCurrentActivity(null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, so subclasses call
		// super.onCreate before setContentView, as AccountReduceActivity does.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		aContext = (ApplicationContext) getApplication();// 注意获取ApplicationContext的方法
		mContext = this;
		preferences = getSharedPreferences("login_set", MODE_PRIVATE);
		notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		//透明状态栏
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
	}
	
	public void saveLoginConfig(UserEntity response){
		
		// Each value is written through its own editor and a synchronous commit.
		preferences.edit().putString("user_id", response.userbean.getUsernum()).commit();
		preferences.edit().putString("user_id", String.valueOf(response.userbean.getClientid())).commit();
		preferences.edit().putString("login_mark", String.valueOf(response.status)).commit();
	}
	
	@Override
	public ApplicationContext getApplicationContext() {
		return aContext;
	}

	protected void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}
