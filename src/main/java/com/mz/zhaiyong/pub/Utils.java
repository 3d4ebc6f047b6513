/*
 * Static helpers shared across the app: readers that pull typed values out of org.json objects,
 * date formatting and parsing in the device's default time zone, setter and getter pairs that keep
 * session and location values in one private SharedPreferences file, an MD5 hex digest, email and
 * mobile-number checks, PNG export to external storage, and dp/px conversion. The JSON readers
 * swallow JSONException and fall back to null, 0 or false, so a caller cannot tell a missing key
 * from a mistyped value. Every preference setter writes through commit(), so a getter called
 * afterwards sees the new value. Each getter supplies its own default for an absent key.
 */
package com.mz.zhaiyong.pub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Returns null for null or empty input, and also when the text is not valid JSON; the parse
	 * error is only printed, so callers must null-check the result.
	 */
	public static JSONObject parseFromJson(String json) {
		JSONObject object = null;
		if (TextUtils.isEmpty(json)) {
			object = null;
		} else {
			try {
				object = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	/**
	 * Returns the nested object under key, or null when the key is absent or holds a non-object
	 * value. obj must be non-null, because has() is called on it without a guard.
	 */
	public static JSONObject getJsonObj(JSONObject obj, String key) {
		JSONObject jsonobj = null;
		if (obj.has(key)) {
			try {
				jsonobj = obj.getJSONObject(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonobj;
	}

	/**
	 * Works like getJsonObj for arrays, but a null obj is accepted and gives null. The parsers in
	 * this package test this null result to detect a missing list.
	 */
	public static JSONArray getJsonArry(JSONObject obj, String key) {
		JSONArray jsonArray = null;
		if (obj == null) {
			return null;
		}
		if (obj.has(key)) {
			try {
				jsonArray = obj.getJSONArray(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

	/**
	 * A missing key or a value that cannot be read as a boolean yields false, so false also stands
	 * for "unknown". obj must be non-null.
	 */
	public static boolean getJsonBoolean(JSONObject obj, String key) {
		boolean flag = false;
		if (obj.has(key)) {
			try {
				flag = obj.getBoolean(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * A null obj or a missing key gives null. Android's org.json getString converts non-string
	 * values to their text, so a number 12 comes back as "12".
	 */
	public static String getJsonString(JSONObject obj, String key) {
		String str = null;
		if (obj == null) {
			return null;
		}
		if (obj.has(key)) {
			try {
				str = obj.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	/**
	 * A null obj, a missing key, or a value that cannot be read as an int all give 0. A result of
	 * 0 is therefore indistinguishable from a real zero.
	 */
	public static int getJsonInt(JSONObject obj, String key) {
		int value = 0;
		if (obj == null) {
			return 0;
		}
		if (obj.has(key)) {
			try {
				value = obj.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default time zone. A new
	 * SimpleDateFormat is built on every call, so concurrent callers share no formatter state.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Timestamp t = new Timestamp(time);
		return format.format(t);
	}

	// yyyy-MM-dd HH:mm
	@SuppressLint("SimpleDateFormat")
	public static String formatTime1(long time) {
		// Minute-precision variant: seconds are dropped from the output, so two times within the
		// same minute print identically.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Timestamp t = new Timestamp(time);
		return format.format(t);
	}

	// yyyy-MM-dd HH:mm

	@SuppressLint("SimpleDateFormat")
	public static long formatTime1(String time) {
		// Inverse of formatTime1(long): parses minute-precision text back to epoch milliseconds in
		// the default time zone. Text that does not fit the pattern gives 0 after the error is
		// printed. A round trip truncates to the minute, so formatTime1(formatTime1(t)) equals t
		// only when t has no seconds or milliseconds.
		long value = 0;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date date = formatter.parse(time);
			value = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Follows the same contract as getJsonInt at 64 bits, except that a null obj is not guarded
	 * and throws.
	 */
	public static long getJsonLong(JSONObject obj, String key) {
		long value = 0l;
		if (obj.has(key)) {
			try {
				value = obj.getLong(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Identical to getJsonDouble, except that a null obj returns 0 instead of throwing.
	 */
	public static double getJsonFloat(JSONObject obj, String key) {
		double result = 0;
		if (obj == null) {
			return 0;
		}
		if (obj.has(key)) {
			try {
				result = obj.getDouble(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;

	}

	/**
	 * A missing key or a value that cannot be read as a number gives 0.0. obj must be non-null.
	 */
	public static double getJsonDouble(JSONObject obj, String key) {
		double result = 0.0;
		if (obj.has(key)) {
			try {
				result = obj.getDouble(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Blanks the view for null, for empty text, and for the literal text null, which is what
	 * getString yields for a JSON null. This keeps the word "null" from ever appearing on screen.
	 */
	public static void setText(TextView tv, String key) {
		if (key == null || key.equals("") || key.equals("null")) {
			tv.setText("");
		} else {
			tv.setText(key);
		}
	}

	/**
	 * All preference helpers open the same private file "zl_perference". commit() writes
	 * synchronously on the calling thread, and its success flag is discarded.
	 */
	public static void setUserId(Context mContext, String userId) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putString("userid", userId).commit();
	}

	public static String getUserId(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		// Returns null when nothing has been stored under "userid".
		return sp.getString("userid", null);
	}

	public static void setUserToken(Context mContext, String token) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putString("usertoken", token).commit();
	}

	public static String getUserToken(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getString("usertoken", null);
	}

	public static void setUserName(Context mContext, String userName) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putString("username", userName).commit();
	}

	public static String getUserName(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getString("username", null);
	}

	/**
	 * Stores the given text unchanged under "pwd"; getPwd returns null until it has been set.
	 */
	public static void setPwd(Context mContext, String pwd) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putString("pwd", pwd).commit();
	}

	public static String getPwd(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getString("pwd", null);
	}

	public static void setXiaoQuId(Context mContext, String XiaoQuId) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putString("xiaoquid", XiaoQuId).commit();
	}

	public static String getXiaoQuId(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		// Unlike most string getters here, an absent value yields the text "0" rather than null.
		return sp.getString("xiaoquid", "0");
	}

	public static void setXiaoQuName(Context mContext, String XiaoQuName) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putString("xiaoquname", XiaoQuName).commit();
	}

	public static void setFirstLogin(Context mContext, Boolean flag) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("isFirst", flag).commit();
	}

	/**
	 * Defaults to true, so a fresh install reads as a first login until setFirstLogin(false) is
	 * written.
	 */
	public static boolean getFirstLogin(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getBoolean("isFirst", true);
	}

	/**
	 * Writes under the key "lat", which getLon reads back. The setLAT/getLAT pair below uses the
	 * separate key "latitude".
	 */
	public static void setLon(Context mContext, String lon) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putString("lat", lon).commit();
	}

	public static String getLon(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getString("lat", "0");
	}

	public static void setLAT(Context mContext, String lat) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putString("latitude", lat).commit();
	}

	public static String getLAT(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getString("latitude", "0");
	}

	public static void setCookie(Context mContext, String cook) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putString("cook", cook).commit();
	}

	public static String getCookie(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getString("cook", null);
	}

	public static void setAddress(Context mContext, String address) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putString("address", address).commit();
	}

	public static String getAddress(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getString("address", "0");
	}

	public static void setCityId(Context mContext, String cityId) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putString("cityid", cityId).commit();
	}

	public static String getCityId(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getString("cityid", "0");
	}

	public static void setCommunity(Context mContext, String cityname) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putString("community", cityname).commit();
	}

	public static String getCommunity(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		// An absent value yields a fixed placeholder text instead of null, so the result can be
		// shown directly.
		return sp.getString("community", "请选择城市");
	}

	public static void setHasStore(Context mContext, boolean flag) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("hasstore", flag).commit();
	}

	public static boolean getHasStore(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getBoolean("hasstore", false);
	}

	public static String getXiaoQuName(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getString("xiaoquname", null);
	}

	public static void setuserData(Context mContext, String userData) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putString("userdata", userData).commit();
	}

	public static String getuserData(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getString("userdata", null);
	}

	public static void setHasLogined(Context mContext, Boolean flag) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("haslogin", flag).commit();
	}

	public static boolean getHasLogined(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		// Defaults to false, so an empty preference file reads as logged out.
		return sp.getBoolean("haslogin", false);
	}

	public static void setSeleCom(Context mContext, String json) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		// Stores the JSON text under the key "commoonutyname", which getSeleCom reads with the
		// same spelling; the two must change together.
		sp.edit().putString("commoonutyname", json).commit();
	}

	public static String getSeleCom(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getString("commoonutyname", null);
	}

	public static void setWMphone(Context mContext, String phone) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putString("wmphone", phone).commit();
	}

	public static String getWMphone(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getString("wmphone", null);
	}

	public static void setWMaddress(Context mContext, String address) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putString("wmaddress", address).commit();
	}

	public static String getWmaddress(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getString("wmaddress", null);
	}

	/**
	 * 对字符串md5加密
	 */
	public static String md5(String string) {
		byte[] hash;
		try {
			// The digest is taken over the UTF-8 bytes. Java platforms are required to provide
			// both MD5 and UTF-8, so these checked exceptions are rethrown as unchecked rather
			// than handled.
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		// Each of the 16 digest bytes becomes two lowercase hex digits, giving 32 characters in
		// total.
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Masking with 0xFF turns the signed byte into 0..255. Values below 0x10 get a leading
			// zero because toHexString omits it: byte 0x0A gives "0a", and byte -1 gives "ff".
			if ((b & 0xFF) < 0x10) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	public static boolean checkEmail(String email) { // 检查邮箱
		// The local part starts with a letter or digit and needs at least one more, each
		// optionally preceded by a separator, so a one-character local part is rejected. The
		// domain is one or more labels, each ending in a dot, followed by at least two letters.
		Pattern pattern = Pattern
				.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		Matcher mat = pattern.matcher(email);
		boolean tag = true;
		// find() with the ^ and $ anchors still requires the whole string to match.
		if (!mat.find()) {
			tag = false;
		}
		return tag;
	}

	public static boolean checkPhone(String phoneNumber) { // 检测手机号码
		// Requires eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more. matches()
		// checks the full string, so surrounding spaces or a country-code prefix fail.
		String telRegex = "[1][35478]\\d{9}";
		if (TextUtils.isEmpty(phoneNumber))
			return false;
		else
			return phoneNumber.matches(telRegex);
	}

	public static boolean saveBitmap(Bitmap bm, String picName) {
		try {
			// Without mounted external storage nothing can be written, so false is returned before
			// the filesystem is touched.
			String temppath = getSDPath();
			if (temppath == null) {
				return false;
			}
			// The zhaiyong folder under the storage root is created on first use by mkdirs in the
			// else branch below.
			File f = new File(temppath + "/zhaiyong/" + picName);
			// An existing file is deleted first, and the FileOutputStream below recreates it, so
			// the new picture replaces the old one.
			if (f.exists()) {
				f.delete();
			} else {
				f.getParentFile().mkdirs();
				f.createNewFile();
			}
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality value 100 has no effect. The return value reflects
			// whether compress succeeded, while I/O errors end in false.
			boolean suc = bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			return suc;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the external storage root only when its state is MEDIA_MOUNTED; read-only or absent
	 * storage gives null.
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		return sdDir == null ? null : sdDir.toString();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest value for positive inputs: at
		// density 1.5, 11dp is 16.5 + 0.5, which gives 17px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Uses the same rounding in reverse: at density 1.5, 25px is 16.67 + 0.5, truncated to
		// 17dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Stores an int under "hostheight"; getHeight returns 0 when nothing has been saved.
	 */
	public static void saveHeight(Context mContext, int height) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putInt("hostheight", height).commit();
	}

	public static int getHeight(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getInt("hostheight", 0);
	}

	public static void setKC(Context mContext, boolean flag) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("haskc", flag).commit();
	}

	public static boolean getKC(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getBoolean("haskc", false);
	}

	public static void setCityName(Context mContext, String cityName) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putString("cityname", cityName).commit();
	}

	/**
	 * Returns null when no city name is stored, unlike getCityId, which defaults to "0".
	 */
	public static String GetCityName(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getString("cityname", null);
	}

	public static void setRMtoken(Context mContext, String token) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		sp.edit().putString("rmtoken", token).commit();
	}

	public static String GetRMtoken(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("zl_perference",
				Context.MODE_PRIVATE);
		return sp.getString("rmtoken", null);
	}

}
