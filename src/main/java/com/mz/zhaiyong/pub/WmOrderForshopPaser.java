/*
 * Walks "retval" and each order's "dd_order_goods" in the same way as WmOrderBeanPaser, but fills
 * WmorderForShop instead. order_sn and order_id go into order_sign and id, amount stays a string,
 * and buyer_phone is also copied. Null input returns null, and a missing array returns an empty
 * list. A JSONException on an element returns the orders built before it.
 */
package com.mz.zhaiyong.pub;

import com.mz.zhaiyong.bean.WmorderForShop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WmOrderForshopPaser {

	public ArrayList<WmorderForShop> paserResult(JSONObject jsonob) {
		ArrayList<WmorderForShop> list = new ArrayList<>();
		if (jsonob == null) {
			return null;
		} else {
			JSONArray array;
			try {
				array = Utils.getJsonArry(jsonob, "retval");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						WmorderForShop bean = new WmorderForShop();
						JSONObject obj = array.getJSONObject(i);
						bean.setOrder_sign(Utils.getJsonString(obj, "order_sn"));
						bean.setId(Utils.getJsonString(obj, "order_id"));
						// Amount is kept as the server's text, so a numeric amount arrives in its
						// string form and a missing one as null.
						bean.setAmount(Utils.getJsonString(obj, "amount"));
						bean.setPhone(Utils.getJsonString(obj, "buyer_phone"));
						bean.setStatus_str(Utils.getJsonString(obj, "stutas"));
						bean.setStatus_code(Utils.getJsonString(obj, "status_code"));
						bean.setTime(Utils.getJsonString(obj, "add_time"));
						
						List<Map<String, String>> maplist = new ArrayList<>();
						JSONArray maparray = Utils.getJsonArry(obj, "dd_order_goods");
						// Each goods map carries only the two keys; absent values are stored as
						// null.
						for (int j = 0; maparray != null && j < maparray.length(); j++) {
							Map<String, String> map = new HashMap<>();
							JSONObject tempobj = maparray.getJSONObject(j);
							map.put("goods_images", Utils.getJsonString(tempobj, "goods_images"));
							map.put("quantity", Utils.getJsonString(tempobj, "quantity"));
							maplist.add(map);
						}
						bean.setGoodslist(maplist);
						list.add(bean);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
