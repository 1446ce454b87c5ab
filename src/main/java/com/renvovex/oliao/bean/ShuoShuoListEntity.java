/*
 * Parsed list of posts with a status and a message, filled by Gson from the JSON field names.
 */
package com.renvovex.oliao.bean;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 *说说列表实体
 */
public class ShuoShuoListEntity implements Serializable {
	
	/**
	 * 0表示服务器异常，1表示提交成功
	 */
	public int status;
	
	public String msg;
	
	public List<ShuoShuoBean> shuolist;
	
	
	/**
	 * Any parse exception is dropped, so broken JSON gives a blank entity with status 0 and a null
	 * shuolist; null or empty input gives null.
	 */
	public static ShuoShuoListEntity parse(String res) throws IOException{
		ShuoShuoListEntity data = new ShuoShuoListEntity();
		try{
			Gson gson = new Gson(); 
			data = gson.fromJson(res, ShuoShuoListEntity.class);

		}catch(Exception e){
		}
		return data;
	}

}
