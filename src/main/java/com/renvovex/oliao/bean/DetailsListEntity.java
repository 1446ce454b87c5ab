/*
 * Parsed income-and-expense list response: a status, a message, a DetailsTopBean with account
 * totals and the DetailsBean rows, all filled by Gson from the JSON field names.
 */
package com.renvovex.oliao.bean;

import android.annotation.SuppressLint;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 *收支明细列表实体
 */
@SuppressLint("DefaultLocale")
public class DetailsListEntity implements Serializable{
	
	/**
	 * 1表示成功；0表示服务器异常；-1表示账号不存在
	 */
	public int status;
	public String msg;
	public DetailsTopBean topbean;
	public List<DetailsBean> detailsList;
	
	/**
	 * Errors are swallowed, so malformed JSON yields a blank entity with status 0 and a null list;
	 * null or empty input yields null.
	 */
	public static DetailsListEntity parse(String res) throws IOException{
		DetailsListEntity data = new DetailsListEntity();
		try{
			Gson gson = new Gson(); 
			data = gson.fromJson(res, DetailsListEntity.class);

		}catch(Exception e){
		}
		return data;
	}

}
