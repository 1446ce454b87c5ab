// 代替云之讯(UCS) VoIP 云通讯 SDK 的日志工具：这里拿不到该 SDK，此替身把日志写到 android.util.Log。
package com.yzx.tools;

import android.util.Log;

public class CustomLog {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
