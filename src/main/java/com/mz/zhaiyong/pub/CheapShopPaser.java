/*
 * Maps each "retval" element to a CheapShop with name, id, image, phone, address and distance, all
 * read as strings. Null input gives null. A JSON error stops the loop and returns the shops
 * already read.
 */
package com.mz.zhaiyong.pub;

import com.mz.zhaiyong.bean.CheapShop;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求列表解析类
 */
public class CheapShopPaser {

	/**
	 * 解析json
	 */
	public ArrayList<CheapShop> paserResult(JSONObject jsonob) {
		ArrayList<CheapShop> list = new ArrayList<CheapShop>();
		if (jsonob == null) {
			list = null;
		} else {
			try {
				JSONArray array = Utils.getJsonArry(jsonob, "retval");
				for (int i = 0; i < array.length(); i++) {
					CheapShop bean = new CheapShop();
					JSONObject obj = array.getJSONObject(i);
					bean.setName(Utils.getJsonString(obj, "name"));
					bean.setId(Utils.getJsonString(obj, "id"));
					// The image comes from the key "portaint" and the phone from "telphone"; the
					// keys are read exactly as written.
					bean.setImg(Utils.getJsonString(obj, "portaint"));
					bean.setPhone(Utils.getJsonString(obj, "telphone"));
					bean.setAddress(Utils.getJsonString(obj, "address"));
					bean.setDistance(Utils.getJsonString(obj, "distance"));
					list.add(bean);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
