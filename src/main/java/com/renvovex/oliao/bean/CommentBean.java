/*
 * Holds one comment on a post, filled only through the constructor and never changed afterwards.
 * pubtime is kept as the millisecond count in text form, and clientid is stored but has no getter.
 */
package com.renvovex.oliao.bean;

import java.io.Serializable;

/**
 * 说说的评论
 */
@SuppressWarnings("serial")
public class CommentBean implements Serializable {
	private String id;
	private String clientid;// 评论者id
	private String username;// 评论者昵称
	private String commentContent;
	private String pubtime;// 评论时间（毫秒）

	public CommentBean(String id, String clientid, String username,
			String commentContent, String pubtime) {
		this.id = id;
		this.clientid = clientid;
		this.username = username;
		this.commentContent = commentContent;
		this.pubtime = pubtime;
	}

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public String getPubtime() {
		return pubtime;
	}
}
