/*
 * Plain holder for one review: a username, a double level, the content and a time string shown as
 * given.
 */
package com.mz.zhaiyong.bean;

/**
 * 外卖、服务评论
 */
public class WmCommonBean {
	private String username;
	private double level;
	private String content;
	private String time;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public double getLevel() {
		return level;
	}

	public void setLevel(double level) {
		this.level = level;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
