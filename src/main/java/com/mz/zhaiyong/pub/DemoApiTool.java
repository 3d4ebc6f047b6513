/*
 * Builds the request signature for the merchant API from the app key, the secret and the request
 * parameters.
 */
package com.mz.zhaiyong.pub;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 商户开放接口的签名工具
 */
public class DemoApiTool {

	/**
	 * 签名：SHA-1(appKey + 按参数名升序拼接的 参数名+参数值 + secret)，大写十六进制
	 */
	public static String sign(String appKey, String secret, Map<String, Object> params) {
		StringBuilder sb = new StringBuilder(appKey);
		// TreeMap sorts keys in natural String order, so {b=2, a=1} with key K and secret S hashes
		// "Ka1b2S".
		for (Map.Entry<String, Object> e : new TreeMap<String, Object>(params).entrySet()) {
			sb.append(e.getKey()).append(e.getValue());
		}
		sb.append(secret);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two uppercase hex digits, which gives 40 characters for
				// SHA-1's 20 bytes.
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
