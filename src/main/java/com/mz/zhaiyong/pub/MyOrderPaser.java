/*
 * Flattens order responses into one MyOrder row per ordered goods item. The two list parsers read
 * the "retval" array of orders and copy each order's number, total, status, status code and time
 * onto every one of its goods rows; they differ only in when the delete flag is set. The detail
 * parser reads a single "order_goods" array and sets no order fields. All three return null for a
 * null response and, on a JSONException, whatever rows were added before it.
 */
package com.mz.zhaiyong.pub;

import android.text.TextUtils;

import com.mz.zhaiyong.bean.MyOrder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderPaser {
	public ArrayList<MyOrder> paserResult(JSONObject jsonob){
		ArrayList<MyOrder> list=new ArrayList<MyOrder>();
		if (jsonob == null) {
			return null;
		}	
		try {
			JSONArray jsonarray=Utils.getJsonArry(jsonob, "retval");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject obj=jsonarray.getJSONObject(i);
				String orderSn=Utils.getJsonString(obj, "order_sn");
				Utils.getJsonString(obj, "order_id");
				Double total=Utils.getJsonDouble(obj, "goods_amount");
				String state=Utils.getJsonString(obj, "status");
				String statecode=Utils.getJsonString(obj, "status_code");
				String time=Utils.getJsonString(obj, "add_time");
				JSONArray goodsArray=Utils.getJsonArry(obj, "order_goods");
				for (int j = 0; j < goodsArray.length(); j++) {
					// All order-level values are read into locals before this point, because obj
					// now refers to the goods item and any later read would come from it.
					obj=goodsArray.getJSONObject(j);
					MyOrder bean=new MyOrder();
					bean.setOrderid(Utils.getJsonString(obj, "goods_id"));
					bean.setMyordername(Utils.getJsonString(obj, "goods_name"));
					bean.setMyorderimg(Utils.getJsonString(obj, "goods_image"));
					bean.setPrace(Utils.getJsonDouble(obj, "price"));
					bean.setMyordertotal(total);
					bean.setOrdersign(orderSn);
					bean.setMyordertime(time);
					bean.setStatecode(statecode);
					bean.setState(state);
					bean.setQuality(Utils.getJsonInt(obj, "quantity"));
					// show_flag is true only on the first goods row of an order, so an order with
					// three items gives true, false, false.
					if(j==0)
					{
						bean.setShow_flag(true);
					}else
					{
						bean.setShow_flag(false);
					}
					
					// The delete flag goes only on the last goods row, and only when the status
					// code is "10". An order with code "10" and two items gives false, true; code
					// "20" gives false for both.
					if(!TextUtils.isEmpty(statecode)&&statecode.equals("10")&&j+1==goodsArray.length())
					{
						bean.setShow_delete(true);
					}else
					{
						bean.setShow_delete(false);
					}
					list.add(bean);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public ArrayList<MyOrder> paserResultSale(JSONObject jsonob){
		ArrayList<MyOrder> list=new ArrayList<MyOrder>();
		if (jsonob == null) {
			return null;
		}	
		try {
			JSONArray jsonarray=Utils.getJsonArry(jsonob, "retval");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject obj=jsonarray.getJSONObject(i);
				String orderSn=Utils.getJsonString(obj, "order_sn");
				Utils.getJsonString(obj, "order_id");
				Double total=Utils.getJsonDouble(obj, "goods_amount");
				String state=Utils.getJsonString(obj, "status");
				String statecode=Utils.getJsonString(obj, "status_code");
				String time=Utils.getJsonString(obj, "add_time");
				JSONArray goodsArray=Utils.getJsonArry(obj, "order_goods");
				for (int j = 0; j < goodsArray.length(); j++) {
					obj=goodsArray.getJSONObject(j);
					MyOrder bean=new MyOrder();
					bean.setOrderid(Utils.getJsonString(obj, "goods_id"));
					bean.setMyordername(Utils.getJsonString(obj, "goods_name"));
					bean.setMyorderimg(Utils.getJsonString(obj, "goods_image"));
					bean.setPrace(Utils.getJsonDouble(obj, "price"));
					bean.setMyordertotal(total);
					bean.setOrdersign(orderSn);
					bean.setMyordertime(time);
					bean.setStatecode(statecode);
					bean.setState(state);
					bean.setQuality(Utils.getJsonInt(obj, "quantity"));
					if(j==0)
					{
						bean.setShow_flag(true);
					}else
					{
						bean.setShow_flag(false);
					}
					
					// Unlike paserResult, the delete flag goes on the last row for any non-empty
					// status code other than "40" and "0". Code "20" with two items gives false,
					// true, while "40" or an empty code gives false for both.
					if(!TextUtils.isEmpty(statecode)&&!statecode.equals("40")&&!statecode.equals("0")&&j+1==goodsArray.length())
					{
						bean.setShow_delete(true);
					}else
					{
						bean.setShow_delete(false);
					}
					list.add(bean);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	public ArrayList<MyOrder> paserResultDetail(JSONObject jsonob){
		ArrayList<MyOrder> list=new ArrayList<MyOrder>();
		if (jsonob == null) {
			return null;
		}	
		try {
			// Here "order_goods" is read directly from the given object rather than from inside
			// "retval". Rows carry only goods fields and show_flag.
			JSONArray goodsArray=Utils.getJsonArry(jsonob, "order_goods");
			for (int j = 0; j < goodsArray.length(); j++) {
				JSONObject obj=goodsArray.getJSONObject(j);
				MyOrder bean=new MyOrder();
				bean.setOrderid(Utils.getJsonString(obj, "goods_id"));
				bean.setMyordername(Utils.getJsonString(obj, "goods_name"));
				bean.setMyorderimg(Utils.getJsonString(obj, "goods_image"));
				bean.setPrace(Utils.getJsonDouble(obj, "price"));
				bean.setQuality(Utils.getJsonInt(obj, "quantity"));
				if(j==0)
				{
					bean.setShow_flag(true);
				}else
				{
					bean.setShow_flag(false);
				}
				list.add(bean);
			}
				
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
