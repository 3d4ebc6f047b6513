/*
 * Turns server replies for city, area and village lists into maps, and converts the locally saved
 * list of chosen villages to and from a JSON array string. The save format writes every map key as
 * a JSON field, so a list written by the list-taking paserResult reads back through paserResult1
 * with the same keys.
 */
package com.mz.zhaiyong.pub;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市、小区列表解析类：getArea、getVillageForCoordinate、getVillage 的 retval[]，
 * 以及本地保存的已选小区记录（Utils.setSeleCom）
 */
public class CityPaser {

	/**
	 * 解析json
	 * 
	 * @return retval 中每一项的 id、name（小区另有 address）；没有数据时为空列表
	 */
	public List<Map<String, String>> paserResult(JSONObject jsonob) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// A missing retval array gives an empty list, never null, and a parse error partway
		// returns the rows read before it.
		JSONArray array = Utils.getJsonArry(jsonob, "retval");
		if (array == null) {
			return list;
		}
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", Utils.getJsonString(obj, "id"));
				map.put("name", Utils.getJsonString(obj, "name"));
				// address is added only when the reply has it, so rows without it carry just id
				// and name.
				if (obj.has("address")) {
					map.put("address", Utils.getJsonString(obj, "address"));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 已选小区列表转成json字符串保存
	 */
	public String paserResult(List<Map<String, String>> list) {
		JSONArray array = new JSONArray();
		try {
			// Each map becomes one object with the same keys; list must not be null.
			for (Map<String, String> map : list) {
				JSONObject obj = new JSONObject();
				for (Map.Entry<String, String> entry : map.entrySet()) {
					obj.put(entry.getKey(), entry.getValue());
				}
				array.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	/**
	 * 读取保存的已选小区列表；没有保存过或内容有误时为空列表
	 */
	public List<Map<String, String>> paserResult1(Context context, String json) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (json == null) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = obj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, Utils.getJsonString(obj, key));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			// 不是已选小区列表，按空列表处理
			e.printStackTrace();
			// Unlike the reply parser, a bad string discards any rows already read, so callers get
			// all or nothing.
			list.clear();
		}
		return list;
	}
}
