/*
 * Keeps one process-wide list of activities so they can all be finished together. getInstance
 * creates the holder lazily under a class lock, addActivity appends in call order, and exit
 * finishes every non-null entry and then empties the list.
 */
package com.renvovex.oliao.application;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存登录后打开的界面，退出账号时一起关闭
 */
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> mList = new LinkedList<Activity>();

	private SysApplication() {
	}

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	/**
	 * 关闭保存的所有界面（之后打开的登录界面不在其中）
	 */
	public void exit() {
		for (Activity activity : mList) {
			if (activity != null) {
				activity.finish();
			}
		}
		mList.clear();
	}
}
