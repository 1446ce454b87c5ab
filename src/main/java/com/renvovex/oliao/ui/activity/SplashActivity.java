/*
 * Routes the app's first screen: it reads a first-launch flag from private preferences and the
 * login state, opens either the main or the login activity, then finishes so Back does not return
 * here.
 */
package com.renvovex.oliao.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.renvovex.oliao.R;
import com.renvovex.oliao.application.ApplicationContext;

/**
 * 启动界面：已登录且不是首次进入时打开主界面，否则打开登录界面
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// 没有写过isFirstIn(新安装)时按首次进入处理
		boolean isFirstIn = getSharedPreferences("first_pref", MODE_PRIVATE)
				.getBoolean("isFirstIn", true);
		// Both conditions must hold; a missing flag counts as a first launch, so a fresh install
		// always goes to login.
		if (!isFirstIn && ApplicationContext.getInstance().isLogin()) {
			startActivity(new Intent(this, MainFragActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
	}
}
