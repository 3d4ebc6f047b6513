/*
 * Performs blocking HTTP GET, form POST and multipart upload with HttpURLConnection and returns
 * the response body as a UTF-8 string, or null on any failure. Most callers use request, which
 * picks one of the three by request type, runs it on the shared thread pool and posts the result
 * back to the main thread. Every connection is opened through open, which rewrites the address
 * with serverUrl and sets the same timeouts, so the system property override reaches all three
 * methods.
 */
package com.mz.zhaiyong.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.mz.zhaiyong.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求工具：GET、POST(表单)和上传(multipart)，同步执行，只在后台线程调用。
 * 设置了Java系统属性 zhaiyong.server (如 http://127.0.0.1:8080) 时，所有请求地址的协议和主机换成它。
 */
public class NetUtil {

	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;
	private static final String CHARSET = "UTF-8";

	/**
	 * GET：url?参数，返回内容，失败返回null
	 */
	public static String httpGet(NetRequestConstant nrc) {
		try {
			String query = encode(nrc.map);
			String url = nrc.requestUrl;
			// An empty query leaves the address untouched; otherwise "&" is used when the address
			// already has a query, e.g. "/a?x=1" with b=2 becomes "/a?x=1&b=2".
			if (query.length() > 0) {
				url += (url.contains("?") ? "&" : "?") + query;
			}
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("GET");
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POST：application/x-www-form-urlencoded，返回内容，失败返回null
	 */
	public static String httpPost(NetRequestConstant nrc) {
		try {
			HttpURLConnection conn = open(nrc.requestUrl);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(encode(nrc.map).getBytes(CHARSET));
			out.close();
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 上传：multipart/form-data，portrait 是本地图片路径，作为文件发送，其余为文本，失败返回null
	 */
	public static String httpUpload(NetRequestConstant nrc) {
		try {
			// A timestamp makes the boundary unlikely to appear inside any part.
			String boundary = "----zhaiyong" + System.currentTimeMillis();
			HttpURLConnection conn = open(nrc.requestUrl);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The whole body, including any file, is built in memory first and is written in one
			// go after all parts are done.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (nrc.map != null) {
				for (Map.Entry<String, Object> e : nrc.map.entrySet()) {
					String value = String.valueOf(e.getValue());
					body.write(("--" + boundary + "\r\n").getBytes(CHARSET));
					// Only the key "portrait" is sent as a file, with its value taken as a local
					// path; every other value is sent as text through String.valueOf.
					if (e.getKey().equals("portrait")) {
						File file = new File(value);
						body.write(("Content-Disposition: form-data; name=\"portrait\"; filename=\"" + file.getName() + "\"\r\n"
								+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
						InputStream in = new FileInputStream(file);
						copy(in, body);
						in.close();
					} else {
						body.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n").getBytes(CHARSET));
						body.write(value.getBytes(CHARSET));
					}
					// Each part ends with CRLF before the next boundary line; a null map still
					// sends the closing boundary, which gives an empty multipart body.
					body.write("\r\n".getBytes(CHARSET));
				}
			}
			body.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
			OutputStream out = conn.getOutputStream();
			body.writeTo(out);
			out.close();
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 网络是否连接
	 */
	public static boolean isCheckNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 在线程池中按 nrc 的请求方式执行请求，在主线程回调：成功 preccess(内容, true)，失败 preccess(null, false)
	 */
	public static void request(final Netcallback callback, final NetRequestConstant nrc) {
		// Bound to the main looper, so the callback runs on the main thread whichever thread calls
		// request.
		final Handler handler = new Handler(Looper.getMainLooper());
		ThreadPool.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				String res = null;
				try {
					// UPLOAD and POST are matched explicitly; any other type, including null,
					// falls back to GET.
					BaseActivity.HttpRequestType type = nrc.getType();
					if (type == BaseActivity.HttpRequestType.UPLOAD) {
						res = httpUpload(nrc);
					} else if (type == BaseActivity.HttpRequestType.POST) {
						res = httpPost(nrc);
					} else {
						res = httpGet(nrc);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The callback is posted once per request: success is true only when a body came
				// back, and a non-200 reply or an exception gives (null, false).
				final String result = res;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.preccess(result, result != null);
					}
				});
			}
		});
	}

	/**
	 * 设置了 zhaiyong.server 时，把地址的协议和主机(端口)换成它，路径和参数不变
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("zhaiyong.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		int scheme = url.indexOf("://");
		int path = scheme < 0 ? -1 : url.indexOf('/', scheme + 3);
		int query = url.indexOf('?');
		if (query >= 0 && (path < 0 || query < path)) {
			path = query;
		}
		String rest = path < 0 ? "" : url.substring(path);
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + rest;
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * Keys and values are URL-encoded as UTF-8 and joined as k=v with "&", e.g. {a="x y"} gives
	 * "a=x+y"; a null map gives "" and a null value becomes "null".
	 */
	private static String encode(Map<String, Object> map) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (map == null) {
			return "";
		}
		for (Map.Entry<String, Object> e : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), CHARSET));
		}
		return sb.toString();
	}

	private static String read(HttpURLConnection conn) throws Exception {
		// Any code other than 200 counts as failure and yields null without reading the body.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		in.close();
		conn.disconnect();
		return new String(out.toByteArray(), CHARSET);
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}
}
