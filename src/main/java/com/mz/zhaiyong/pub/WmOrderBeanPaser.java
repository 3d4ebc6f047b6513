/*
 * Builds one WmOrderBean per element of the "retval" array in an order response. Order fields are
 * copied as strings, except amount, which is read as a double that defaults to 0.0. Each order's
 * "dd_order_goods" array becomes a list of maps holding only goods_images and quantity. A null
 * input gives null, but a missing "retval" gives an empty list. An element that is not an object
 * stops parsing and returns the orders completed so far.
 */
package com.mz.zhaiyong.pub;

import com.mz.zhaiyong.bean.WmOrderBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WmOrderBeanPaser {

	public ArrayList<WmOrderBean> paserResult(JSONObject jsonob) {
		ArrayList<WmOrderBean> list = new ArrayList<>();
		if (jsonob == null) {
			return null;
		} else {
			JSONArray array;
			try {
				array = Utils.getJsonArry(jsonob, "retval");
				// A missing array leaves the list empty instead of returning null, unlike
				// WmCommonPaser.
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						WmOrderBean bean = new WmOrderBean();
						JSONObject obj = array.getJSONObject(i);
						bean.setStore_name(Utils.getJsonString(obj,
								"store_name"));
						bean.setAmount(Utils.getJsonDouble(obj, "amount"));
						bean.setStore_logo(Utils
								.getJsonString(obj, "store_logo"));
						bean.setOrder_sn(Utils.getJsonString(obj, "order_sn"));
						bean.setOrder_id(Utils.getJsonString(obj, "order_id"));
						bean.setStutas(Utils.getJsonString(obj, "stutas"));
						bean.setStatus_code(Utils.getJsonString(obj,
								"status_code"));
						bean.setAdd_time(Utils.getJsonString(obj, "add_time"));

						List<Map<String, String>> maplist = new ArrayList<>();
						JSONArray maparray = Utils.getJsonArry(obj,
								"dd_order_goods");
						// Because the null check sits in the loop condition, an order without
						// goods still gets an empty list through setGoodslist. Map values are null
						// when an item lacks the field.
						for (int j = 0; maparray != null && j < maparray.length(); j++) {
							Map<String, String> map = new HashMap<>();
							JSONObject tempobj = maparray.getJSONObject(j);
							map.put("goods_images",
									Utils.getJsonString(tempobj,
											"goods_images"));
							map.put("quantity",
									Utils.getJsonString(tempobj, "quantity"));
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
