/*
 * Carries a server reply's code and message. With no constructor or setters, the fields stay 0 and
 * null unless a deserializer writes them directly.
 */
package com.renvovex.oliao.bean;

import java.io.Serializable;

/**
 * 服务器通用返回结果：错误码与信息
 */
@SuppressWarnings("serial")
public class CallBackBean implements Serializable {

	/**
	 * 错误码，1表示成功，其它值见各接口
	 */
	private int errorcode;

	/**
	 * 返回信息（新评论id、头像路径等）
	 */
	private String message;

	public int getErrorcode() {
		return errorcode;
	}

	public String getMessage() {
		return message;
	}
}
