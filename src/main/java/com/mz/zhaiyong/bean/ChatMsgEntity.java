/*
 * One chat message with a sender name, a date string, the message text and the msgType flag.
 * ChatMsgViewAdapter reads the flag to pick both the view type and the row layout.
 */
package com.mz.zhaiyong.bean;

/**
 * 留言消息，msgType为true时是对方(左边)，false是自己(右边)
 */
public class ChatMsgEntity {
	private String name;
	private String date;
	private String message;
	/**
	 * A primitive, so it defaults to false, the right-hand layout, until set.
	 */
	private boolean msgType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
