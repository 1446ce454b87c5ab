// 代替云之讯(UCS) VoIP 云通讯 SDK 的号码工具：这里拿不到该 SDK，此替身自己检查号码。
package com.yzx.tools;

public class PhoneNumberTools {

	/**
	 * 是否为中国大陆手机号：11位数字，1开头，第二位为3~9
	 */
	public static boolean checkMobilePhoneNumber(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
