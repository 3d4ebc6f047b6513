/*
 * Carries one request's settings (method, URL, calling context and parameter map) that callers
 * fill field by field before passing it to getServer.
 */
package com.mz.zhaiyong.http;

import android.content.Context;

import com.mz.zhaiyong.activity.BaseActivity;

import java.util.Map;

/**
 * 网络请求常量类
 */
public class NetRequestConstant {
	private BaseActivity.HttpRequestType type;
	/**
	 * 网络请求的url
	 */
	public String requestUrl;
	/**
	 * 请求发起的Activity的
	 */
	public Context context;

	/**
	 * 请求参数集合
	 */
	public Map<String, Object> map;

	public BaseActivity.HttpRequestType getType() {
		return type;
	}

	public void setType(BaseActivity.HttpRequestType type) {
		this.type = type;
	}

	/**
	 * The parameter is a raw Map, so the assignment is unchecked and entries of any type can reach
	 * map.
	 */
	public void setMap(Map map) {
		this.map = map;
	}

}
