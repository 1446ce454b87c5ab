/*
 * Login or user-lookup reply decoded from JSON by parse, with status, msg and the user fields all
 * public.
 */
package com.renvovex.oliao.bean;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;

/**
 * 用户实体（登录、按id或手机号获取用户）
 */
@SuppressWarnings("serial")
public class UserEntity implements Serializable {

	/**
	 * 1表示成功；2表示账号或密码错误；-1表示账号不存在
	 */
	public int status;
	public String msg;
	public PartUserBean userbean;

	/**
	 * If Gson throws, the exception is dropped and the fresh instance is returned, so callers see
	 * status 0, which is none of the documented codes.
	 */
	public static UserEntity parse(String res) throws IOException {
		UserEntity data = new UserEntity();
		try {
			Gson gson = new Gson();
			data = gson.fromJson(res, UserEntity.class);

		} catch (Exception e) {
		}
		return data;
	}
}
