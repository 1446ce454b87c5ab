package com.renvovex.oliao.pulltofreshandswipe;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 最后刷新时间，保存在SharedPreferences中
 */
public class RefreshTime {

	private static final String PRE_NAME = "refresh_time";
	private static final String SET_FRESHTIME = "set_refresh_time";

	public static String getRefreshTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PRE_NAME,
				Context.MODE_PRIVATE);
		return preferences.getString(SET_FRESHTIME, "");
	}

	public static void setRefreshTime(Context context, String time) {
		SharedPreferences preferences = context.getSharedPreferences(PRE_NAME,
				Context.MODE_PRIVATE);
		preferences.edit().putString(SET_FRESHTIME, time).commit();
	}
}
