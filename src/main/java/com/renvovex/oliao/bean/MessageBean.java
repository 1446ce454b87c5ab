/*
 * Message record parsed from JSON by Gson, which fills the public fields by name.
 */
package com.renvovex.oliao.bean;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;

public class MessageBean implements Serializable {
	public String clientid;
	public String stime;
	public String ptime;
	public String userid;
	public String userhead;
	public String username;
	public int type;

	/**
	 * Unlike the entity parsers, failures are rethrown wrapped in IOException, so callers must
	 * handle them. Gson returns null for empty input.
	 */
	public static MessageBean parse(String string) throws IOException {
		MessageBean data = new MessageBean();
		try {
			Gson gson = new Gson();
			data = gson.fromJson(string, MessageBean.class);

		} catch (Exception e) {
			throw new IOException(e);
		}
		return data;
	}
}
