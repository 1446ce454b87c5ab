/*
 * Looks up a display text for each known dial-state code. DIAL_ALERTING is used as its own key, so
 * the constant and the map entry cannot drift apart, and a code missing from the map gives null
 * from get.
 */
package com.renvovex.oliao.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 通话广播的拨号状态码(ConnectionService 以 "com.yzx.dial.state" 的 state 发出)及其文字
 */
public class UIDfineAction {

	/** 对方正在响铃(通话界面不显示文字，只停止拨号音) */
	public static final int DIAL_ALERTING = 300222;

	public static final Map<Integer, String> dialState = new HashMap<Integer, String>();

	static {
		dialState.put(300212, "未连接到通话服务器");
		dialState.put(300214, "被叫号码错误");
		dialState.put(DIAL_ALERTING, "对方正在响铃");
	}
}
