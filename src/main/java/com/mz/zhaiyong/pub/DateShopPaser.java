/*
 * Turns merchant replies into DateShop beans: the list method maps every entry of businesses, the
 * single method maps only the first, and both share paserShop for the field mapping. The callers
 * catch JSON errors from paserShop, so the list keeps the shops parsed before the error and the
 * single method returns null.
 */
package com.mz.zhaiyong.pub;

import com.mz.zhaiyong.bean.DateShop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约会商户解析类(商户开放接口，返回 status=OK 和 businesses[])
 */
public class DateShopPaser {

	/**
	 * 商户列表(find_businesses)：businesses[]
	 */
	public ArrayList<DateShop> paserResult(JSONObject jsonob) {
		ArrayList<DateShop> list = new ArrayList<DateShop>();
		if (jsonob == null) {
			return null;
		}
		try {
			JSONArray jsonarray = Utils.getJsonArry(jsonob, "businesses");
			for (int i = 0; i < jsonarray.length(); i++) {
				list.add(paserShop(jsonarray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 商户详情(get_single_business)：businesses[0]
	 */
	public DateShop paserResult1(JSONObject jsonob) {
		DateShop shop = null;
		if (jsonob == null) {
			return null;
		}
		try {
			JSONArray jsonarray = Utils.getJsonArry(jsonob, "businesses");
			// Only the first entry is read; any further entries are ignored.
			shop = paserShop(jsonarray.getJSONObject(0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shop;
	}

	/**
	 * 一个商户：名称带分店名，商区取最后一级，头图用小图
	 */
	private DateShop paserShop(JSONObject obj) throws JSONException {
		DateShop shop = new DateShop();
		shop.setBusinessid(Utils.getJsonString(obj, "business_id"));
		String name = Utils.getJsonString(obj, "name");
		String branch = Utils.getJsonString(obj, "branch_name");
		// A branch is appended in brackets, so name "X" with branch "Y" becomes "X(Y)"; a null or
		// empty branch leaves the name as it is.
		if (branch != null && branch.length() > 0) {
			name = name + "(" + branch + ")";
		}
		shop.setName(name);
		shop.setAddress(Utils.getJsonString(obj, "address"));
		shop.setTelphone(Utils.getJsonString(obj, "telephone"));
		JSONArray regions = Utils.getJsonArry(obj, "regions");
		if (regions != null && regions.length() > 0) {
			// The last region is kept, e.g. ["A","B"] gives "B"; with no regions the region is
			// left unset.
			shop.setRegion(regions.getString(regions.length() - 1));
		}
		shop.setLevel((float) Utils.getJsonFloat(obj, "avg_rating"));
		shop.setRenjun(Utils.getJsonInt(obj, "avg_price"));
		shop.setViewCount(Utils.getJsonInt(obj, "review_count"));
		shop.setReviewurl(Utils.getJsonString(obj, "review_list_url"));
		shop.setDistance(Utils.getJsonInt(obj, "distance"));
		shop.setBusinessurl(Utils.getJsonString(obj, "business_url"));
		String img = Utils.getJsonString(obj, "s_photo_url");
		// The head image is set only when present; otherwise it is left as the bean had it.
		if (img != null) {
			shop.setHeadimg(img);
		}
		shop.setPhotocount(Utils.getJsonInt(obj, "photo_count"));
		shop.setPhoneurl(Utils.getJsonString(obj, "photo_list_url"));
		shop.setHasDeal(Utils.getJsonInt(obj, "has_deal"));
		List<Map<String, String>> deals = new ArrayList<Map<String, String>>();
		JSONArray array = Utils.getJsonArry(obj, "deals");
		// The null check in the loop condition makes a missing deals array give an empty list, so
		// the deals list set on the bean is never null.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject deal = array.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", Utils.getJsonString(deal, "id"));
			map.put("description", Utils.getJsonString(deal, "description"));
			map.put("url", Utils.getJsonString(deal, "url"));
			deals.add(map);
		}
		shop.setDeals(deals);
		shop.setHas_online_reservation(Utils.getJsonInt(obj, "has_online_reservation"));
		shop.setOnline_reservation_url(Utils.getJsonString(obj, "online_reservation_url"));
		return shop;
	}
}
