/*
 * Holds a parsed account response: a status code, a message and a DetailsTopBean summary.
 */
package com.renvovex.oliao.bean;

import android.annotation.SuppressLint;

import com.google.gson.Gson;

import java.io.IOException;

/**
 *用户账户实体
 */
@SuppressLint("DefaultLocale")
public class AccountEntity{
	
	/**
	 * 1表示成功；0表示服务器异常；-1表示账号不存在
	 */
	public int status;
	public String msg;
	public DetailsTopBean topbean;
	
	/**
	 * Any Gson exception is swallowed and the blank instance is returned, so malformed JSON reads
	 * as status 0. Gson returns null for null or empty input.
	 */
	public static AccountEntity parse(String res) throws IOException{
		AccountEntity data = new AccountEntity();
		try{
			Gson gson = new Gson(); 
			data = gson.fromJson(res, AccountEntity.class);

		}catch(Exception e){
		}
		return data;
	}

}
