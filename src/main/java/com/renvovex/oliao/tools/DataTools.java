package com.renvovex.oliao.tools;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期、在线时间和通话计费的工具
 */
public class DataTools {

	// Calendar.DAY_OF_WEEK 从周日(1)开始
	private static final String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * 现在是否在线。onlinedate 如 "每周一、三、日"，onlinetime 如 "08:00~22:30"（都含两端，
	 * 开始晚于结束时表示跨过午夜）。
	 */
	public static boolean checkTimeInOnline(String onlinedate, String onlinetime) {
		Calendar now = Calendar.getInstance();
		String today = WEEK_DAYS[now.get(Calendar.DAY_OF_WEEK) - 1];
		List<String> days = Arrays.asList(onlinedate.substring(
				onlinedate.indexOf("周") + 1).split("、"));
		if (!days.contains(today)) {
			return false;
		}
		String[] range = onlinetime.split("~");
		int start = toMinutes(range[0]);
		int end = toMinutes(range[1]);
		int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		if (start <= end) {
			return current >= start && current <= end;
		}
		return current >= start || current <= end;
	}

	// "hh:mm" 转成当天的分钟数
	private static int toMinutes(String hhmm) {
		String[] hm = hhmm.trim().split(":");
		return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
	}

	/**
	 * 说说的发布时间：{ "5月", "07", "08:30" }（月、日、时分）
	 */
	public static String[] getDateToParse(long millis) {
		Date date = new Date(millis);
		return new String[] { new SimpleDateFormat("M月").format(date),
				new SimpleDateFormat("dd").format(date),
				new SimpleDateFormat("HH:mm").format(date) };
	}

	/**
	 * 不足两位前面补0，如 8 得到 "08"
	 */
	public static String addZeroInt(int i) {
		return i < 10 ? "0" + i : String.valueOf(i);
	}

	/**
	 * 消息和明细的时间，如 "2024-05-07 08:30"
	 */
	public static String getDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	/**
	 * 通话中已经用完的整分钟的费用。"01:59" 为 1 分钟，"02:00" 为 2 分钟；
	 * 达到余额时挂断，已付的那一分钟用完才挂。
	 */
	public static double timeToHangUp(String timer, double price) {
		return (toSeconds(timer) / 60) * price;
	}

	/**
	 * 通话费用，开始的一分钟按整分钟计："00:00" 为 0，"00:01" 到 "01:00" 为 1 分钟，"01:01" 为 2 分钟
	 */
	public static double timeToMoney(String stime, double price) {
		return ((toSeconds(stime) + 59) / 60) * price;
	}

	/**
	 * "03:05" 得到 "3分5秒"
	 */
	public static String timeAddChinese(String stime) {
		int seconds = toSeconds(stime);
		return seconds / 60 + "分" + seconds % 60 + "秒";
	}

	// "mm:ss" 转成秒数
	private static int toSeconds(String mmss) {
		int seconds = 0;
		for (String part : mmss.trim().split(":")) {
			seconds = seconds * 60 + Integer.parseInt(part);
		}
		return seconds;
	}
}
