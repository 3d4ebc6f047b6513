package com.mz.zhaiyong.http;

/**
 * 请求回调
 */
public interface Netcallback {
	// 请求结束后进行处理
	public void preccess(Object res, boolean flag);
}
