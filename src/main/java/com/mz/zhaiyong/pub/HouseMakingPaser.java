/*
 * Maps each element of the "retval" array to a HouseMaking bean with name, phone (from "telphone")
 * and address, keeping array order. A null response gives null. A JSONException stops the loop and
 * returns the beans built so far.
 */
package com.mz.zhaiyong.pub;

import com.mz.zhaiyong.bean.HouseMaking;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseMakingPaser {
	public List<HouseMaking> paserResult(JSONObject jsonob){
		List<HouseMaking> list=new ArrayList<HouseMaking>();
		if (jsonob == null) {
			return null;
		}	
		try {
			JSONArray jsonarray=Utils.getJsonArry(jsonob, "retval");
			for (int i = 0; i <jsonarray.length(); i++) {
				HouseMaking bean= new HouseMaking();
				JSONObject obj=jsonarray.getJSONObject(i);
				bean.setName(Utils.getJsonString(obj, "name"));
				bean.setPhone(Utils.getJsonString(obj, "telphone"));
				bean.setAddress(Utils.getJsonString(obj, "address"));
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
