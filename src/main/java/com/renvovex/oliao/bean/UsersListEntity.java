/*
 * Parsed list of users with a status and a message; ApplicationContext reads it after the follows
 * request.
 */
package com.renvovex.oliao.bean;

import android.annotation.SuppressLint;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

@SuppressLint("DefaultLocale")
public class UsersListEntity implements Serializable{
	
	/**
	 * 0表示服务器异常，1表示提交成功
	 */
	public int status;
	public String msg;
	/**
	 * Callers read it only when status is 1; it is null when the JSON lacks the field.
	 */
	public List<OtuiUserBean> userslist;
	
	
	/**
	 * Swallows parse errors, so broken JSON returns a blank entity with status 0; empty input
	 * returns null.
	 */
	public static UsersListEntity parse(String res) throws IOException{
		UsersListEntity data = new UsersListEntity();
		try{
			Gson gson = new Gson(); 
			data = gson.fromJson(res, UsersListEntity.class);

		}catch(Exception e){
		}
		return data;
	}

}
