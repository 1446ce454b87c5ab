/*
 * Parsed response to a submitted post: a status, a message and the returned ShuoShuoBean.
 */
package com.renvovex.oliao.bean;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;

/**
 *说说实体,用于发送说说使用
 */
public class ShuoEntity implements Serializable {

	/**
	 * 0表示服务器异常，1表示提交成功
	 */
	public int status;

	public String msg;

	public ShuoShuoBean shuobean;

	/**
	 * Exceptions are swallowed, so malformed JSON yields status 0 with null fields, and empty
	 * input yields null.
	 */
	public static ShuoEntity parse(String res) throws IOException {
		ShuoEntity data = new ShuoEntity();
		try{
			Gson gson = new Gson(); 
			data = gson.fromJson(res, ShuoEntity.class);

		}catch(Exception e){
		}
		return data;
	}
}
