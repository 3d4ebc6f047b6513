/*
 * Parses address and goods responses into Address and Goods beans. paserResult and
 * paserResultGoods look inside the "retval" object for an "address" or "goods" array.
 * paserAddressList takes "retval" itself as the array, and paserOneGoods reads a single "goods"
 * object under "retval". A null response gives null. Otherwise the list methods return a list:
 * empty when the array is null, or holding the entries built before any JSONException.
 */
package com.mz.zhaiyong.pub;

import com.mz.zhaiyong.bean.Address;
import com.mz.zhaiyong.bean.Goods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPaser {
	public ArrayList<Address> paserResult(JSONObject jsonob) {
		ArrayList<Address> list = null;
		if (jsonob == null) {
			return null;
		}
		list=new ArrayList<Address>();
		try {
			jsonob=Utils.getJsonObj(jsonob, "retval");
			JSONArray jsonarray = Utils.getJsonArry(jsonob, "address");
			// A null array returns the empty list at once instead of reaching jsonarray.length().
			if(jsonarray==null)
			{
				return list;
			}
			for (int i = 0; i < jsonarray.length(); i++) {
				Address bean = new Address();
				JSONObject obj = jsonarray.getJSONObject(i);
				bean.setId(Utils.getJsonString(obj, "addr_id"));
				bean.setConsignee(Utils.getJsonString(obj, "consignee"));
				bean.setRegion_id(Utils.getJsonString(obj, "region_id"));
				bean.setRegion_name(Utils.getJsonString(obj, "region_name"));
				bean.setPhone_tel(Utils.getJsonString(obj, "phone_tel"));
				list.add(bean);
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
		return list;
	}

	public ArrayList<Address> paserAddressList(JSONObject jsonob) {
		ArrayList<Address> list = null;
		if (jsonob == null) {
			return null;
		}
		list=new ArrayList<Address>();
		try {	
			JSONArray jsonarray = Utils.getJsonArry(jsonob, "retval");					
			// The null check sits in the loop condition, so a null array gives the same empty list
			// as the early return in paserResult.
			for (int i = 0; jsonarray != null && i < jsonarray.length(); i++) {
				Address bean = new Address();
				JSONObject obj = jsonarray.getJSONObject(i);
				bean.setId(Utils.getJsonString(obj, "addr_id"));
				bean.setConsignee(Utils.getJsonString(obj, "consignee"));
				bean.setRegion_id(Utils.getJsonString(obj, "region_id"));
				bean.setRegion_name(Utils.getJsonString(obj, "region_name"));
				bean.setPhone_tel(Utils.getJsonString(obj, "phone_tel"));
				list.add(bean);
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
		return list;
	}
	/**
	 * The bean's id comes from "spec_id" here, unlike paserResultGoods, which uses "goods_id".
	 * This method has no try block.
	 */
	public Goods paserOneGoods(JSONObject jsonob){
		Goods bean=null;
		if (jsonob == null) {
			return null;
		}
		JSONObject obj=Utils.getJsonObj(jsonob, "retval");
		obj = Utils.getJsonObj(obj, "goods");
		bean=new Goods();	
		bean.setShopimg(Utils.getJsonString(obj, "goods_image"));						
		// Price is read as a double into now_price, quantity as an int into num, and specification
		// into the description field.
		bean.setNow_price(Utils.getJsonDouble(obj, "price"));
		bean.setNum(Utils.getJsonInt(obj, "quantity"));
		bean.setDestration(Utils.getJsonString(obj, "specification"));
		bean.setName(Utils.getJsonString(obj, "goods_name"));
		bean.setId(Utils.getJsonString(obj,"spec_id"));
		return bean;
	}
	
	public ArrayList<Goods> paserResultGoods(JSONObject jsonob) {
		ArrayList<Goods> list = null;
		if (jsonob == null) {
			return null;
		}
		list=new ArrayList<Goods>();
		try {
			JSONObject obj=Utils.getJsonObj(jsonob, "retval");
			JSONArray jsonarray = Utils.getJsonArry(obj, "goods");				
			// Goods are added in array order, and a null "goods" array leaves the list empty.
			for (int i = 0; jsonarray != null && i < jsonarray.length(); i++) {
				Goods bean = new Goods();
				JSONObject obj2 = jsonarray.getJSONObject(i);
				bean.setShopimg(Utils.getJsonString(obj2, "goods_image"));						
				bean.setNow_price(Utils.getJsonDouble(obj2, "price"));
				bean.setNum(Utils.getJsonInt(obj2, "quantity"));
				bean.setDestration(Utils.getJsonString(obj2, "specification"));
				bean.setName(Utils.getJsonString(obj2, "goods_name"));
				bean.setId(Utils.getJsonString(obj2,"goods_id"));
				list.add(bean);
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
		return list;
	}
}
