/*
 * Summary row for one conversation: the latest message, its time and unread count, plus the other
 * user's id, name, number and head.
 */
package com.renvovex.oliao.bean;

import java.io.Serializable;

/**
 * 简单的sqliteDB显示类
 *
 */
public class SQLiteMsgBean implements Serializable {
	/**
	 * READ and UNREAD are the values used in status; TYPE_IN and TYPE_OUT are the values used in
	 * type.
	 */
	public static int READ=1;
	public static int UNREAD=0;
	public static int TYPE_IN=0;
	public static int TYPE_OUT=1;
	public String content;// 最新消息内容
	public int account_unread;// 最新消息未读条数
	public String ptime;// 最新消息发送时间
	public int status;   //已读（1）或者未读（0）
    public int type;   //收到的消息 (0)或者 发出的消息(1)
	public int userid;
	public String username;
	public String usernum;
	public String userhead;

    /**
     * Arguments come in a different order from the field declarations. Several adjacent parameters
     * are Strings, so swapped arguments compile without warning.
     */
    public SQLiteMsgBean(int userid, String username, String usernum,String ptime,String content,String userhead,int status,int account_unread,int type) {
        this.userid=userid;
        this.username=username;
        this.usernum=usernum;
        this.ptime=ptime;
        this.content=content;
        this.userhead=userhead;
        this.status=status;
        this.account_unread=account_unread;
        this.type=type;
    }

    /**
     * Leaves every field at its default: null strings and zero numbers, which equal UNREAD and
     * TYPE_IN.
     */
    public SQLiteMsgBean() {
        super();
    }
}
