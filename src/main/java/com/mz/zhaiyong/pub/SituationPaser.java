/*
 * Builds one Situation bean from the object under "retval". That object is read with
 * JSONObject.getJSONObject, which throws when "retval" is missing or is not an object. That
 * exception, or any other JSONException, makes the method return null rather than a partial bean,
 * just as it does for a null response.
 */
package com.mz.zhaiyong.pub;

import com.mz.zhaiyong.bean.Situation;

import org.json.JSONException;
import org.json.JSONObject;

public class SituationPaser {
	public Situation paserResult(JSONObject jsonob){
		Situation bean = null;
		if (jsonob == null) {
			return null;
		}
		bean = new Situation();
		try {
			JSONObject jsobj=jsonob.getJSONObject("retval");
			bean.setSrc(Utils.getJsonString(jsobj, "src"));
			bean.setAddress(Utils.getJsonString(jsobj, "address"));
			bean.setName(Utils.getJsonString(jsobj, "name"));
			bean.setZzgj(Utils.getJsonString(jsobj, "house_commission"));
			bean.setWygs(Utils.getJsonString(jsobj, "prop_company"));
			bean.setZzxq(Utils.getJsonString(jsobj, "detail"));
			bean.setJwh(Utils.getJsonString(jsobj, "neighborhood"));
		} catch (JSONException e) {
			e.printStackTrace();
			bean=null;
		}
		return bean;
	}
	
}
