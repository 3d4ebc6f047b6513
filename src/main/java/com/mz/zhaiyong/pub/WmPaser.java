/*
 * Turns JSON server responses into WmBean objects: paserResult maps a "retval" array into a list
 * of store beans, and paserResultDetail maps a "retval" object into one store bean that also
 * carries its goods. Both read every field through the Utils getters and build the same coupon
 * list, one map per "dd_coupon" entry keyed type, cprice, mprice and cname. A null argument gives
 * a null result. A JSONException is printed and whatever was built before it is returned.
 */
package com.mz.zhaiyong.pub;

import com.mz.zhaiyong.bean.WmBean;
import com.mz.zhaiyong.bean.WmGoodsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WmPaser {
	/** 解析‘外卖’主界面数据 **/
	public ArrayList<WmBean> paserResult(JSONObject jsonob) {
		ArrayList<WmBean> list = new ArrayList<WmBean>();
		// Callers must null-check the result, because a null response yields null rather than an
		// empty list.
		if (jsonob == null) {
			list = null;
		} else {
			try {
				JSONArray array = Utils.getJsonArry(jsonob, "retval");
				// Testing array for null in the loop condition means a missing "retval" gives an
				// empty list, not an exception.
				for (int i = 0; array != null && i < array.length(); i++) {
					WmBean bean = new WmBean();
					JSONObject obj = array.getJSONObject(i);
					bean.setId(Utils.getJsonString(obj, "store_id"));
					bean.setName(Utils.getJsonString(obj, "store_name"));
					bean.setImg(Utils.getJsonString(obj, "store_logo"));
					// Level is read as an int here but as a double in the detail parser.
					bean.setLevel(Utils.getJsonInt(obj, "level"));
					bean.setHowmunch(Utils.getJsonInt(obj, "send"));
					bean.setSales(Utils.getJsonInt(obj, "sale"));
					// 外卖-优惠券
					JSONArray cheapArray = Utils.getJsonArry(obj, "dd_coupon");
					// A new list per store keeps each store's coupons separate.
					List<Map<String, Object>> cheaplist = new ArrayList<Map<String, Object>>();
					for (int j = 0; cheapArray != null && j < cheapArray.length(); j++) {
						JSONObject cheapobj = cheapArray.getJSONObject(j);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("type", Utils.getJsonString(cheapobj, "type"));
						map.put("cprice",
								Utils.getJsonDouble(cheapobj, "cprice"));
						map.put("mprice",
								Utils.getJsonDouble(cheapobj, "mprice"));
						map.put("cname", Utils.getJsonString(cheapobj, "cname"));
						cheaplist.add(map);
					}
					bean.setCheaplist(cheaplist);
					list.add(bean);
				}
			} catch (JSONException e) {
				// Stores parsed before the failing element stay in the returned list, so a bad
				// entry truncates the list instead of emptying it.
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**解析外卖详情界面的数据**/
	public WmBean paserResultDetail(JSONObject jsonob){
		WmBean bean = new WmBean();
		if(jsonob == null){
			// As in paserResult, a null response gives null, not an empty bean.
			bean = null;
		}else{
			try {
				JSONObject obj = Utils.getJsonObj(jsonob, "retval");
				bean.setId(Utils.getJsonString(obj, "store_id"));
				bean.setName(Utils.getJsonString(obj, "store_name"));
				bean.setImg(Utils.getJsonString(obj, "store_logo"));
				bean.setAdress(Utils.getJsonString(obj, "address"));
				bean.setPhone(Utils.getJsonString(obj, "tel_phone"));
				bean.setLevel(Utils.getJsonDouble(obj, "level"));
				bean.setHowmunch(Utils.getJsonInt(obj, "send"));
				bean.setSales(Utils.getJsonInt(obj, "sale"));
				bean.setGrade_count(Utils.getJsonInt(obj, "grade_count"));
				
				JSONArray array = Utils.getJsonArry(obj, "goods");
				List<WmGoodsBean> arraylist = new ArrayList<WmGoodsBean>();
				// Goods are collected into a local list and attached only at the end, so an
				// exception here leaves the bean without goods or coupons.
				for(int i =0; array != null && i<array.length();i++){
					JSONObject jsobj = array.getJSONObject(i);
					WmGoodsBean gbean = new WmGoodsBean();
					gbean.setGoods_id(Utils.getJsonString(jsobj, "goods_id"));
					gbean.setGoods_name(Utils.getJsonString(jsobj, "goods_name"));
					gbean.setPrice(Utils.getJsonDouble(jsobj, "price"));
					gbean.setSale(Utils.getJsonInt(jsobj, "sale"));
					gbean.setThumbnail(Utils.getJsonString(jsobj, "thumbnail"));
					gbean.setDescription(Utils.getJsonString(jsobj, "description"));
					arraylist.add(gbean);
				}
				JSONArray cheapArray = Utils.getJsonArry(obj, "dd_coupon");
				List<Map<String, Object>> cheaplist = new ArrayList<Map<String, Object>>();
				for (int j = 0; cheapArray != null && j < cheapArray.length(); j++) {
					JSONObject cheapobj = cheapArray.getJSONObject(j);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("type", Utils.getJsonString(cheapobj, "type"));
					map.put("cprice",
							Utils.getJsonDouble(cheapobj, "cprice"));
					map.put("mprice",
							Utils.getJsonDouble(cheapobj, "mprice"));
					map.put("cname", Utils.getJsonString(cheapobj, "cname"));
					cheaplist.add(map);
				}
				bean.setCheaplist(cheaplist);
				// This runs after the coupon list is set, so a failure while parsing coupons
				// leaves both lists unset on the returned bean.
				bean.setArraylist(arraylist);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bean;
	}
}
