/*
 * Turns an area reply into filter rows for the first entry in "cities". Each district becomes a
 * map with its name under "qu" and its neighborhood names under "neibor". An entry named "全部" with
 * no "neibor" key is put first. Null input, or a missing or empty "cities", returns null.
 */
package com.mz.zhaiyong.pub;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区域解析类
 */
public class AreaPaser {

	/**
	 * 解析json
	 * 
	 * @return cities 中第一个城市的 districts：每个区的 district_name 和 neighborhoods 片区名称，首项为“全部”
	 */
	public ArrayList<HashMap<String, Object>> paserResult(JSONObject jsonob) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		if (jsonob == null) {
			list = null;
		} else {
			try {
				JSONArray array = Utils.getJsonArry(jsonob, "cities");
				if (array == null || array.length() == 0) {
					// This early return skips the "全部" entry as well, so callers receive null and
					// not a one-item list.
					return null;
				}
				JSONArray districts = Utils.getJsonArry(array.getJSONObject(0),
						"districts");
				for (int i = 0; i < districts.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject obj = districts.getJSONObject(i);
					map.put("qu", Utils.getJsonString(obj, "district_name"));
					JSONArray neighborhoods = Utils
							.getJsonArry(obj, "neighborhoods");
					String[] neibor = new String[neighborhoods.length()];
					for (int j = 0; j < neighborhoods.length(); j++) {
						// Neighborhoods are read as plain strings in array order.
						neibor[j] = neighborhoods.getString(j);
					}
					map.put("neibor", neibor);
					list.add(map);
				}

			} catch (JSONException e) {
				e.printStackTrace();

			}
			// Added after the try block, so it is still there when a JSON error cut parsing short,
			// ahead of any districts already read.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("qu", "全部");
			list.add(0, map);

		}
		return list;
	}
}
