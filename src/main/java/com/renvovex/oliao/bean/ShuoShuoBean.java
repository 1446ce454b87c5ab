/*
 * Holds one post with its text, its publish time as millisecond text, and its like count. The
 * constructor does not set the comment list, so it stays null until setTCommentses is called.
 */
package com.renvovex.oliao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 说说实体（带评论列表）
 */
@SuppressWarnings("serial")
public class ShuoShuoBean implements Serializable {
	private String id;
	private String clientid;
	private String pubTime;// 发表时间（毫秒）
	private String pubContent;
	private String zan;// 点赞数
	private List<CommentBean> tCommentses;// 评论

	public ShuoShuoBean(String id, String clientid, String pubTime,
			String pubContent, String zan) {
		this.id = id;
		this.clientid = clientid;
		this.pubTime = pubTime;
		this.pubContent = pubContent;
		this.zan = zan;
	}

	public String getId() {
		return id;
	}

	public String getPubTime() {
		return pubTime;
	}

	public String getPubContent() {
		return pubContent;
	}

	public List<CommentBean> getTCommentses() {
		return tCommentses;
	}

	/**
	 * Keeps a reference to the given list itself, so later changes the caller makes to that list
	 * show through getTCommentses.
	 */
	public void setTCommentses(List<CommentBean> tCommentses) {
		this.tCommentses = tCommentses;
	}
}
