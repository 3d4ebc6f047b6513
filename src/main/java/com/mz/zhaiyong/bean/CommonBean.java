/*
 * Plain holder for a list entry's title, url and addtime.
 */
package com.mz.zhaiyong.bean;

/**
 * 物业公告、新闻等通用条目
 */
public class CommonBean {
	private String title;
	private String url;
	/**
	 * Read by CommonTextAdapter as seconds and multiplied by 1000 before formatting; 0 shows no
	 * date.
	 */
	private long addtime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}
}
