/*
 * Reads the "retval" array into Goods objects, one per cart line, with quantity as an int, price
 * as a double and stock as a string. Null input gives null. A JSONException stops the loop, and
 * the lines read before it are still returned.
 */
package com.mz.zhaiyong.pub;

import com.mz.zhaiyong.bean.Goods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车解析类
 */
public class CartPaser {

	/**
	 * 解析json retval:购物车商品{rec_id,goods_name,quantity,price,goods_image,stock}
	 */
	public ArrayList<Goods> paserResult(JSONObject jsonob) {
		ArrayList<Goods> list = new ArrayList<Goods>();

		if (jsonob == null) {
			list = null;
		} else {
			try {
				JSONArray array = Utils.getJsonArry(jsonob, "retval");
				for (int i = 0; i < array.length(); i++) {
					Goods bean = new Goods();
					JSONObject obj = array.getJSONObject(i);
					bean.setId(Utils.getJsonString(obj, "rec_id"));
					bean.setName(Utils.getJsonString(obj, "goods_name"));
					// Quantity is read as an int and price as a double; every other field is
					// stored as a string.
					bean.setNum(Utils.getJsonInt(obj, "quantity"));
					bean.setNow_price(Utils.getJsonDouble(obj, "price"));
					bean.setShopimg(Utils.getJsonString(obj, "goods_image"));
					bean.setSurplus(Utils.getJsonString(obj, "stock"));
					list.add(bean);
				}

			} catch (JSONException e) {
				// Rows parsed before the faulty element remain in the returned list.
				e.printStackTrace();

			}

		}
		return list;
	}
}
