package com.renvovex.oliao.tools;

public class StringUtils {

	/**
	 * 为null或者空串
	 */
	public static boolean empty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean notEmpty(String str) {
		return !empty(str);
	}
}
