/*
 * Turns a supermarket goods reply into Goods beans, one per retval entry, in order.
 */
package com.mz.zhaiyong.pub;

import com.mz.zhaiyong.bean.Goods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超市商品列表解析类
 */
public class GoodsPaser {

	/**
	 * 解析json retval:商品{goods_id,goods_name,price,market_price,spec_id,goods_image,sales,stock,tag}
	 */
	public ArrayList<Goods> paserResult(JSONObject jsonob) {
		// Null input returns null instead of an empty list.
		ArrayList<Goods> list = new ArrayList<Goods>();
		if (jsonob == null) {
			list = null;
		} else {
			try {
				JSONArray array = Utils.getJsonArry(jsonob, "retval");
				for (int i = 0; i < array.length(); i++) {
					Goods bean = new Goods();
					JSONObject obj = array.getJSONObject(i);
					// Reply names differ from bean names, e.g. goods_image becomes shopimg, sales
					// becomes has_sold and stock becomes surplus.
					bean.setId(Utils.getJsonString(obj, "goods_id"));
					bean.setName(Utils.getJsonString(obj, "goods_name"));
					// Only price is parsed as a number; market price, sales and stock stay
					// strings, as read by getJsonString.
					bean.setNow_price(Utils.getJsonDouble(obj, "price"));
					bean.setSupermarket_price(Utils.getJsonString(obj, "market_price"));
					// 默认规格，超市页加入购物车时作为 sid 提交
					bean.setSpec_id(Utils.getJsonString(obj, "spec_id"));
					bean.setShopimg(Utils.getJsonString(obj, "goods_image"));
					bean.setHas_sold(Utils.getJsonString(obj, "sales"));
					bean.setSurplus(Utils.getJsonString(obj, "stock"));
					bean.setTag(Utils.getJsonString(obj, "tag"));
					list.add(bean);
				}
			} catch (JSONException e) {
				// On a parse error the goods parsed so far are still returned.
				e.printStackTrace();
			}
		}
		return list;
	}
}
