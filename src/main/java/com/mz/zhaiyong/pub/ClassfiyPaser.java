/*
 * Turns category list replies into maps keyed by id and title, and the supermarket variant also
 * keeps the image address. Both methods return null for a null reply and an empty list for an
 * empty retval, so callers must tell those two cases apart.
 */
package com.mz.zhaiyong.pub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类解析类
 */
public class ClassfiyPaser {

	/**
	 * 解析json retval:分类{id,title}（商家分类 getBusinessCate）
	 */
	public List<HashMap<String, Object>> paserResult(JSONObject jsonob) {
		// Null input returns null instead of an empty list.
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		if (jsonob == null) {
			list = null;
		} else {
			try {
				JSONArray array = Utils.getJsonArry(jsonob, "retval");
				// Values are read through Utils.getJsonString, giving one map per retval entry, in
				// order.
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", Utils.getJsonString(obj, "id"));
					map.put("title", Utils.getJsonString(obj, "title"));
					list.add(map);
				}
			} catch (JSONException e) {
				// On a parse error the rows parsed so far are still returned.
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 解析json retval:超市分类{id,title,images_url}（getCate，一级或 pid 的子分类）
	 */
	public List<HashMap<String, Object>> paserResult1(JSONObject jsonob) {
		// Same flow as paserResult: a null reply gives null, and a parse error keeps the rows read
		// so far.
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		if (jsonob == null) {
			list = null;
		} else {
			try {
				JSONArray array = Utils.getJsonArry(jsonob, "retval");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", Utils.getJsonString(obj, "id"));
					map.put("title", Utils.getJsonString(obj, "title"));
					// 分类图片的完整地址
					map.put("images_url", Utils.getJsonString(obj, "images_url"));
					list.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
