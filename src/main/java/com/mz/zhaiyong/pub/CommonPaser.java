/*
 * Three parsers for common reply shapes. The first reads "retval" items into CommonBean title and
 * url. The second does the same for any array key and also reads addTime. paserPayment lists each
 * entry of the "payment" object as a key/fee pair. All three return null for null input.
 */
package com.mz.zhaiyong.pub;

import com.mz.zhaiyong.bean.CommonBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求列表解析类
 */
public class CommonPaser {

	/**
	 * 解析json
	 * {"done":true,"retval":[{"addTime":1431061438,"id":"3","title":"1"}]}
	 */
	public List<CommonBean> paserResult(JSONObject jsonob) {
		List<CommonBean> list = new ArrayList<CommonBean>();
		if (jsonob == null) {
			list = null;
		} else {
			try {
				JSONArray array = Utils.getJsonArry(jsonob, "retval");
				for (int i = 0; i < array.length(); i++) {
					CommonBean bean = new CommonBean();
					JSONObject obj = array.getJSONObject(i);
					bean.setTitle(Utils.getJsonString(obj, "title"));
					// The one-argument form stores the item's "id" as its url; the two-argument
					// form reads a real "url" key.
					bean.setUrl(Utils.getJsonString(obj, "id"));
					list.add(bean);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 解析json：key 对应数组中每项的 title、addTime、url
	 */
	public List<CommonBean> paserResult(JSONObject jsonob, String key) {
		List<CommonBean> list = new ArrayList<CommonBean>();
		if (jsonob == null) {
			list = null;
		} else {
			try {
				JSONArray array = Utils.getJsonArry(jsonob, key);
				// A missing array returns null, while an empty one returns an empty list, so
				// callers can tell the two apart.
				if (array == null) {
					list = null;
				} else {
					for (int i = 0; i < array.length(); i++) {
						CommonBean bean = new CommonBean();
						JSONObject obj = array.getJSONObject(i);
						bean.setTitle(Utils.getJsonString(obj, "title"));
						// addTime is read as a long number of seconds, e.g. 1431061438 as in the
						// sample above.
						bean.setAddtime(Utils.getJsonLong(obj, "addTime"));
						bean.setUrl(Utils.getJsonString(obj, "url"));
						list.add(bean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 解析json：payment 对象中每个键及其费用，存为 key、fee
	 */
	public List<Map<String, String>> paserPayment(JSONObject jsonob) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (jsonob == null) {
			list = null;
		} else {
			JSONObject jsonobj = Utils.getJsonObj(jsonob, "payment");
			// Each key of "payment" becomes one row, with its value read as a string fee.
			Iterator<?> it = jsonobj.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				String fee = Utils.getJsonString(jsonobj, key);
				Map<String, String> row = new HashMap<String, String>();
				row.put("key", key);
				row.put("fee", fee);
				list.add(row);
			}
		}
		return list;
	}
}
