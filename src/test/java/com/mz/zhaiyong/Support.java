/*
 * Helpers shared by the Robolectric tests: the application context, polling the main looper until
 * a condition holds, reading the stub server's request log, and signing a user in. waitFor is the
 * core, and settle, waitForProgressClosed and waitForServedPicture each pass it a condition. Each
 * turn of waitFor idles the main looper first, so replies posted there by background threads run
 * before the condition is checked. settle and stopCountdown read private fields by reflection
 * through field, so they depend on those field names in the app and the image loader.
 */
package com.mz.zhaiyong;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import com.mz.zhaiyong.http.ThreadPool;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import stubserver.StubServer;

/** Test helpers: the in-process server, a signed-in user, and waiting for background work. */
public class Support {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds (background requests land there), or fails after 30 s. */
	public static void waitFor(BooleanSupplier done) {
		// The deadline is checked only after a failed condition, so at least one idle and check
		// always happens; fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				// A 20 ms pause between turns lets background threads progress before the looper
				// is idled again.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The requests of this route ("route?params") that the server has logged, oldest first, read under the log's lock. */
	public static List<String> requests(StubServer s, String route) {
		// The log is locked on the list itself, and the matches are copied into a new list, so
		// callers can iterate them after the lock is released.
		synchronized (s.log) {
			// The "?" keeps one route from matching a longer route that starts with the same text.
			return s.log.stream().filter(l -> l.startsWith(route + "?")).collect(Collectors.toList());
		}
	}

	/** The newest request of this route: after a wait for the reply on the screen, the one that the action sent. */
	public static String lastRequest(StubServer s, String route) {
		List<String> all = requests(s, route);
		// The route is the failure message when it has no logged request.
		assertFalse(route, all.isEmpty());
		return all.get(all.size() - 1);
	}

	/** Waits until the screen's progress dialog has closed: the reply it waited for has been shown. */
	public static void waitForProgressClosed() {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Waits until no request of the app is still running (ThreadPool and AsyncTask work, and the image loader's
	 * downloads) and the main looper has run their replies. Called where an action's effect is to show at once, and
	 * before a test ends, so that nothing of this test reaches the main looper of the next one.
	 */
	public static void settle() {
		try {
			Object engine = field(ImageLoader.getInstance(), ImageLoader.class, "engine");
			// Passing null as the owner reads ThreadPool's static field service.
			List<Object> executors = new ArrayList<Object>(Arrays.asList(field(null, ThreadPool.class, "service"), AsyncTask.THREAD_POOL_EXECUTOR));
			for (String name : new String[] { "taskExecutor", "taskExecutorForCachedImages", "taskDistributor" }) {
				// When the loader has no engine, all three slots are null, and the check below
				// skips null entries.
				executors.add(engine == null ? null : field(engine, engine.getClass(), name));
			}
			// Done only when every executor has no active task and an empty queue and the main
			// looper is idle. Because waitFor idles the looper before each check, a reply that a
			// finishing task posts runs on the next turn.
			waitFor(() -> executors.stream().allMatch(e -> e == null || ((ThreadPoolExecutor) e).getActiveCount() == 0
					&& ((ThreadPoolExecutor) e).getQueue().isEmpty()) && shadowOf(Looper.getMainLooper()).isIdle());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Stops the countdown that a screen started for its SMS code: its Timer thread would tick on into the next tests. */
	public static void stopCountdown(Activity a) {
		try {
			((Timer) field(a, a.getClass(), "timer")).cancel();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static Object field(Object owner, Class<?> c, String name) throws ReflectiveOperationException {
		// getDeclaredField searches only the given class, not its superclasses, so a field
		// declared in a parent class gives NoSuchFieldException.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Waits until the view shows a picture that the server served, by its width: the server's placeholder is 40 × 30, the app's icons 48 × 48. */
	public static void waitForServedPicture(ImageView v, int width) {
		// Matching by width tells a served picture apart, for example 40 for the server's
		// placeholder, from a 48-wide app icon shown meanwhile.
		waitFor(() -> v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == width);
	}

	/** Stores a user on the server and signs the app in as that user, with a community chosen. */
	public static JSONObject signIn(StubServer s, String phone) throws Exception {
		String id = s.newId();
		// Password "123456", a token that is the MD5 of "token" plus the id, and nickname "用户"
		// plus the id.
		JSONObject u = new JSONObject().put("user_id", id).put("user_name", phone).put("phone_mob", phone)
				.put("password", "123456").put("user_token", StubServer.md5("token" + id)).put("nickname", "用户" + id);
		// Adding the user to the server's users array makes the server know this user, and the
		// Utils calls below store the same id, token and name in the app along with the signed-in
		// flag.
		s.data.getJSONArray("users").put(u);
		Context c = context();
		Utils.setUserId(c, id);
		Utils.setUserToken(c, u.getString("user_token"));
		Utils.setUserName(c, phone);
		Utils.setHasLogined(c, true);
		return u;
	}
}
