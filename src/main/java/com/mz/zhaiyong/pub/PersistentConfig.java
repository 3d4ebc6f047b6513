/*
 * Holds a cookie and a session time as a plain mutable pair, with no checks or logic on either
 * value.
 */
package com.mz.zhaiyong.pub;

import org.apache.http.cookie.Cookie;

/**
 * 目的：为了传递cookie
 */
public class PersistentConfig {
	private Cookie cookie;
	private long sessionTime;

	public Cookie getCookie() {
		return cookie;
	}

	public void setCookie(Cookie cookie) {
		this.cookie = cookie;
	}

	public long getSessionTime() {
		return sessionTime;
	}

	public void setSessionTime(long sessionTime) {
		this.sessionTime = sessionTime;
	}
}
