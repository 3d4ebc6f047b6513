/*
 * Converts a review response into lists of WmCommonBean, in two variants that differ only in the
 * array key and field names: "comment" with "lever" and "time", or "retval" with "score" and
 * "add_time". Both halve the numeric rating and read strings through Utils, so missing fields
 * become null. Both return null when the input or its array is missing. A JSONException on one
 * element stops the loop and returns the beans built so far.
 */
package com.mz.zhaiyong.pub;

import com.mz.zhaiyong.bean.WmCommonBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WmCommonPaser {

	public ArrayList<WmCommonBean> paserResult(JSONObject jsonob) {
		ArrayList<WmCommonBean> list = new ArrayList<WmCommonBean>();
		if (jsonob == null) {
			return null;
		} else {
			try {
				JSONArray array = Utils.getJsonArry(jsonob, "comment");
				if (array == null) {
					return null;
				} else {
					for (int i = 0; i < array.length(); i++) {
						WmCommonBean bean = new WmCommonBean();
						JSONObject obj = array.getJSONObject(i);
						bean.setUsername(Utils.getJsonString(obj, "user_name"));
						// A missing rating reads as 0.0 and stays 0; a rating of 9 becomes 4.5.
						bean.setLevel(Utils.getJsonDouble(obj, "lever") / 2);
						bean.setContent(Utils.getJsonString(obj, "content"));
						bean.setTime(Utils.getJsonString(obj, "time"));
						list.add(bean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public ArrayList<WmCommonBean> paserResult1(JSONObject jsonob) {
		ArrayList<WmCommonBean> list = new ArrayList<WmCommonBean>();
		if (jsonob == null) {
			return null;
		} else {
			try {
				// An element that is not an object throws JSONException at getJSONObject, which
				// ends parsing with the partial list.
				JSONArray array = Utils.getJsonArry(jsonob, "retval");
				if (array == null) {
					return null;
				} else {
					for (int i = 0; i < array.length(); i++) {
						WmCommonBean bean = new WmCommonBean();
						JSONObject obj = array.getJSONObject(i);
						bean.setUsername(Utils.getJsonString(obj, "user_name"));
						// Applies the same halving as paserResult: a score of 7 gives 3.5.
						bean.setLevel(Utils.getJsonDouble(obj, "score") / 2);
						bean.setContent(Utils.getJsonString(obj, "content"));
						bean.setTime(Utils.getJsonString(obj, "add_time"));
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
