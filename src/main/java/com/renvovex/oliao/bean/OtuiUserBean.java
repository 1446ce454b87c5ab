/*
 * Followed-user record that Gson fills from JSON. ApplicationContext reads each item's clientid
 * from UsersListEntity.userslist to build the JSON stored under myfollows.
 */
package com.renvovex.oliao.bean;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;

public class OtuiUserBean implements Serializable {
	/**
	 * Kept as a String here, while UserBean and PartUserBean hold the id as Integer, so comparing
	 * ids across these types needs conversion.
	 */
	private String clientid;
	/**
	 * Gson sets the private fields by reflection, so these accessors serve callers, not parsing.
	 */
	public String getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(String userinfo) {
		this.userinfo = userinfo;
	}

	private String clientnum;
	private String userhead;
	private String usernum;
	private String username;
	private String signature;
	private String userinfo;
	private String authen;

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public String getClientnum() {
		return clientnum;
	}

	public void setClientnum(String clientnum) {
		this.clientnum = clientnum;
	}

	public String getUserhead() {
		return userhead;
	}

	public void setUserhead(String userhead) {
		this.userhead = userhead;
	}

	public String getUsernum() {
		return usernum;
	}

	public void setUsernum(String usernum) {
		this.usernum = usernum;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getAuthen() {
		return authen;
	}

	public void setAuthen(String authen) {
		this.authen = authen;
	}

	/**
	 * Parse errors are rethrown as IOException carrying the cause. Null or empty input makes Gson
	 * return null, which is passed through.
	 */
	public static OtuiUserBean parse(String string) throws IOException {
		OtuiUserBean data = new OtuiUserBean();
		try {
			Gson gson = new Gson();
			data = gson.fromJson(string, OtuiUserBean.class);

		} catch (Exception e) {
			throw new IOException(e);
		}
		return data;
	}
}
