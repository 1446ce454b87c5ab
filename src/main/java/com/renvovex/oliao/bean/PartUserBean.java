/*
 * Partial user profile, built by ApplicationContext.getLoginInfo from oliao.properties rather than
 * parsed from JSON.
 */
package com.renvovex.oliao.bean;

import java.io.Serializable;

/**
 * 登录返回的部分用户实体信息类（用于跳转到服务号）、、服务号与个人中心的部分信息一致
 *
 *
 */
@SuppressWarnings("serial")
public class PartUserBean implements Serializable {
	/**
	 * Not filled by getLoginInfo, so it stays null unless a caller sets it.
	 */
	private String authen;
	/**
	 * Boxed Integer, so it may be null; getLoginInfo sets it from Integer.parseInt of the stored
	 * clientid text.
	 */
	private Integer clientid;
	private String clientnum;
	/**
	 * saveLoginInfo writes this to the properties file, but getLoginInfo does not read it back, so
	 * it is null there.
	 */
	private String clientpass;
	private String usernum;
	private String username;
	private String signature;
	private String usertype;
	/**
	 * Also saved by saveLoginInfo but not read back by getLoginInfo.
	 */
	private String userhead;
	private String useremail;
	/**
	 * getLoginInfo copies the stored value, which is an empty string when no online date and time
	 * were saved together.
	 */
	private String onlinedate;
	private String onlinetime;// 登录时间（跳转服务号排列使用、、后台聊天列表的排序使用）
	/**
	 * Never set by getLoginInfo; a caller must fill it.
	 */
	private String userprice;// 实时价格（跳转服务号后使用）
    /**
     * These counts are held as text here, unlike UserBean's Integer fields; getLoginInfo leaves
     * both null.
     */
    private String follows;
    private String followeds;

    public String getAuthen() {
        return authen;
    }

    public void setAuthen(String authen) {
        this.authen = authen;
    }
    public String getFollows() {
        return follows;
    }

    public void setFollows(String follows) {
        this.follows = follows;
    }

    public String getFolloweds() {
        return followeds;
    }

    public void setFolloweds(String followeds) {
        this.followeds = followeds;
    }

    /**
     * May be null when the bean was built without getLoginInfo; unboxing it to int would then
     * throw NullPointerException.
     */
    public Integer getClientid() {
		return clientid;
	}

	public void setClientid(Integer clientid) {
		this.clientid = clientid;
	}

	public String getClientnum() {
		return clientnum;
	}

	public void setClientnum(String clientnum) {
		this.clientnum = clientnum;
	}

	public String getClientpass() {
		return clientpass;
	}

	public void setClientpass(String clientpass) {
		this.clientpass = clientpass;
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

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getUserhead() {
		return userhead;
	}

	public void setUserhead(String userhead) {
		this.userhead = userhead;
	}

	public String getUseremail() {
		return useremail;
	}

	public void setUseremail(String useremail) {
		this.useremail = useremail;
	}

	public String getOnlinedate() {
		return onlinedate;
	}

	public void setOnlinedate(String onlinedate) {
		this.onlinedate = onlinedate;
	}

	public String getOnlinetime() {
		return onlinetime;
	}

	public void setOnlinetime(String onlinetime) {
		this.onlinetime = onlinetime;
	}

	public String getUserprice() {
		return userprice;
	}

	public void setUserprice(String userprice) {
		this.userprice = userprice;
	}
}
