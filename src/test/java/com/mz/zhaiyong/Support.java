package com.mz.zhaiyong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.mz.zhaiyong.http.ThreadPool;
import com.mz.zhaiyong.pub.Utils;

import stubserver.StubServer;

/** Test helpers: the in-process server, a signed-in user, and waiting for background work. */
public class Support {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds (background requests land there), or fails after 10 s. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the server has seen this many requests in all, then until the main looper has run their replies. */
	public static void waitForRequests(StubServer s, int count) {
		waitFor(() -> s.log.size() >= count);
		settle();
	}

	/** Lets pending replies reach the main thread and run. */
	public static void settle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until no request of the app is still running (ThreadPool and AsyncTask work) and lets the replies
	 * land, so that nothing of this test reaches the main looper of the next one. Called before a test ends.
	 */
	public static void quiesce() {
		try {
			Field f = ThreadPool.class.getDeclaredField("service");
			f.setAccessible(true);
			ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
			ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			waitFor(() -> (pool == null || pool.getActiveCount() == 0 && pool.getQueue().isEmpty())
					&& tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		settle();
	}

	/** Stores a user on the server and signs the app in as that user, with a community chosen. */
	public static JSONObject signIn(StubServer s, String phone) throws Exception {
		String id = s.newId();
		JSONObject u = new JSONObject().put("user_id", id).put("user_name", phone).put("phone_mob", phone)
				.put("password", "123456").put("user_token", StubServer.md5("token" + id)).put("nickname", "用户" + id);
		s.data.getJSONArray("users").put(u);
		Context c = context();
		Utils.setUserId(c, id);
		Utils.setUserToken(c, u.getString("user_token"));
		Utils.setUserName(c, phone);
		Utils.setHasLogined(c, true);
		return u;
	}
}
