/*
 * Turns the home carousel reply into maps of image address and link, one per retval entry, in
 * order.
 */
package com.mz.zhaiyong.pub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页轮播图解析类（newCycle）
 */
public class HomePaser {

	/**
	 * 解析json
	 * 
	 * @return retval 中每张图的 src（图片地址）和 url（点击打开的链接，可为空）
	 */
	public List<Map<String, String>> paserResult(JSONObject jsonob) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// A missing retval array gives an empty list, never null, and a parse error keeps the
		// slides read so far.
		JSONArray array = Utils.getJsonArry(jsonob, "retval");
		if (array == null) {
			return list;
		}
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("src", Utils.getJsonString(obj, "src"));
				map.put("url", Utils.getJsonString(obj, "url"));
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
