/*
 * Checks that NetUtil.serverUrl swaps the host only while zhaiyong.server is set, and that
 * NetUtil.request reaches the stub server for GET, POST and UPLOAD. Starting the stub server
 * leaves the property set, which swapsSchemeAndHostOnlyWhenSet relies on, and stop clears it. The
 * echo handler sends back the method, the parameters and the uploaded portrait bytes. call sends
 * through NetUtil.request, waits for the callback to fill reply, and turns the echo into one
 * string.
 */
package com.mz.zhaiyong.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.mz.zhaiyong.Support;
import com.mz.zhaiyong.activity.BaseActivity.HttpRequestType;

import stubserver.StubServer;

/** The zhaiyong.server URL swap, and GET / POST / UPLOAD through getServer's path against the server. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
	private StubServer s;
	/**
	 * Holds the callback's result and success flag; call sets it to null before each request so
	 * the wait sees only the new reply.
	 */
	private Object[] reply;

	@Before
	public void start() throws Exception {
		s = StubServer.start();
		// echoes what it got: the method, the values and the uploaded file
		s.on("t/echo", r -> StubServer.ok(new JSONObject(r.params).put("method", r.method)
				.put("file", r.files.containsKey("portrait") ? new String(r.files.get("portrait"), "UTF-8") : "")));
	}

	@After
	public void stop() {
		s.stop();
		// Cleared so later tests do not get the host swap.
		System.clearProperty("zhaiyong.server");
	}

	@Test
	public void swapsSchemeAndHostOnlyWhenSet() {
		// Scheme, host and any port are replaced, while path and query are kept.
		assertEquals(s.url() + "/index.php?app=api&act=x", NetUtil.serverUrl("https://api.app.example/index.php?app=api&act=x"));
		assertEquals(s.url() + "/v1/business/find_businesses", NetUtil.serverUrl("http://api.dianping.com:8080/v1/business/find_businesses"));
		System.clearProperty("zhaiyong.server");
		assertEquals("https://api.app.example/index.php", NetUtil.serverUrl("https://api.app.example/index.php"));
	}

	@Test
	public void getPostAndUploadReachTheServer() throws Exception {
		// GET and POST send no file, so the echoed file is empty and the string ends in a space; n
		// = 3 comes back as "3".
		assertEquals("GET 郑州 3 ", call(HttpRequestType.GET, 3, null));
		assertEquals("POST 郑州 3 ", call(HttpRequestType.POST, 3, null));
		File f = File.createTempFile("portrait", ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		out.write("图片".getBytes("UTF-8"));
		out.close();
		// UPLOAD sends the file at the portrait path under that key, and the echo decodes it as
		// UTF-8.
		assertEquals("POST 郑州 3 图片", call(HttpRequestType.UPLOAD, 3, f.getPath()));
	}

	@Test
	public void failureGivesNullAndFalse() throws Exception {
		// With no server answering, the callback gets a null result and false.
		s.stop();
		call(HttpRequestType.POST, 1, null);
		assertNull(reply[0]);
		assertFalse((Boolean) reply[1]);
	}

	/** Sends app=t&act=echo&city=郑州&n=... the way getServer does, and returns "method city n file" from the reply. */
	private String call(HttpRequestType type, Object n, String portrait) throws Exception {
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(type);
		nrc.requestUrl = "http://api.app.example/index.php";
		nrc.context = Support.context();
		// LinkedHashMap keeps the parameters in the order they are put.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("app", "t");
		map.put("act", "echo");
		map.put("city", "郑州");
		map.put("n", n);
		if (portrait != null) {
			map.put("portrait", portrait);
		}
		nrc.map = map;
		reply = null;
		NetUtil.request((res, flag) -> reply = new Object[] { res, flag }, nrc);
		Support.waitFor(() -> reply != null);
		// A failed request leaves no body to parse, so call returns null.
		if (reply[0] == null) {
			return null;
		}
		JSONObject r = new JSONObject((String) reply[0]).getJSONObject("retval");
		return r.getString("method") + " " + r.getString("city") + " " + r.getString("n") + " " + r.getString("file");
	}
}
