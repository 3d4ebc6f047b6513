/*
 * Turns a goods-detail response into one Goods bean, reading every field from the object under
 * "retval" through the Utils JSON helpers. Each image entry becomes a one-key map holding that
 * entry's "thumbnail" under "src". Null is returned only for a null response. On any exception,
 * the bean comes back holding just the fields set before the failure.
 */
package com.mz.zhaiyong.pub;

import com.mz.zhaiyong.bean.Goods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsdetailPaser {
	public Goods paserResult(JSONObject jsonob){
		Goods bean = new Goods();
		if (jsonob == null) {
			return null;
		}
		try {
			JSONObject obj=Utils.getJsonObj(jsonob, "retval");
			bean.setId(Utils.getJsonString(obj, "goods_id"));
			bean.setName(Utils.getJsonString(obj, "goods_name"));
			// Sales is read as an int into the bean's num field, while stock further down is kept
			// as a string in surplus.
			bean.setNum(Utils.getJsonInt(obj, "sales"));
			bean.setDestration(Utils.getJsonString(obj, "description"));
			bean.setRegion_name(Utils.getJsonString(obj, "region_name"));
			bean.setBrand(Utils.getJsonString(obj, "brand"));
			bean.setPihao(Utils.getJsonString(obj, "batch"));
			bean.setPromise(Utils.getJsonString(obj, "promise"));
			bean.setProduceaddress(Utils.getJsonString(obj, "goods_area"));
			bean.setNum(Utils.getJsonInt(obj, "sales"));
			JSONArray jsonarray = Utils.getJsonArry(obj, "_specs");
			jsonarray = Utils.getJsonArry(obj, "_images");
			List<Map<String,String>> listimg=new ArrayList<Map<String,String>>();
			// Images are added in the order of the "_images" array, one map per element.
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject imgobj=jsonarray.getJSONObject(i);
				Map<String,String> map=new HashMap<String, String>();
				map.put("src", Utils.getJsonString(imgobj, "thumbnail"));
				listimg.add(map);
			}
			bean.setImages(listimg);
			bean.setShopimg(Utils.getJsonString(obj, "goods_image"));
			bean.setSurplus(Utils.getJsonString(obj, "stock"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
}
