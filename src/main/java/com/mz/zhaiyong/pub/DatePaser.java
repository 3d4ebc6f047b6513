/*
 * Turns date replies into Date beans and row maps. List and detail replies share one field mapping
 * in paserDate, and the detail reply also adds the enroll flag. The detail's viewer, comment and
 * enroll lists come from arrays inside retval, and the viewer and enroll lists are handed to a new
 * ServiceBeanPaser on each call.
 */
package com.mz.zhaiyong.pub;

import com.mz.zhaiyong.bean.Date;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约会解析类：约会列表(alist、my)、约会详情(detail)及其看过、评论、报名列表
 */
public class DatePaser {

	/**
	 * 约会列表：retval[]
	 */
	public ArrayList<Date> paserResult(JSONObject jsonob) {
		ArrayList<Date> list = new ArrayList<Date>();
		// A null reply gives null, while a parse error partway returns the dates read so far.
		if (jsonob == null) {
			return null;
		}
		try {
			JSONArray jsonarray = Utils.getJsonArry(jsonob, "retval");
			for (int i = 0; i < jsonarray.length(); i++) {
				list.add(paserDate(jsonarray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 约会详情：retval 对象，含是否已报名 is_enroll
	 */
	public Date paserDateResult(JSONObject jsonob) {
		if (jsonob == null) {
			return null;
		}
		JSONObject obj = Utils.getJsonObj(jsonob, "retval");
		// A missing retval gives null rather than an empty Date.
		if (obj == null) {
			return null;
		}
		Date date = paserDate(obj);
		// Only the detail reply sets the enroll flag; list items keep whatever the bean holds by
		// default.
		date.setEnroll(Utils.getJsonBoolean(obj, "is_enroll"));
		return date;
	}

	/**
	 * 一条约会：发布人、约会类型、付款方式、性别要求、地点、时间、说明和看过/评论/报名人数
	 */
	private Date paserDate(JSONObject obj) {
		Date date = new Date();
		// Several reply fields get new names on the bean, e.g. user_name becomes nickname, gender
		// sex, category dateType and type paystyle.
		date.setAppoint_id(Utils.getJsonString(obj, "appoint_id"));
		date.setUserId(Utils.getJsonString(obj, "user_id"));
		date.setNickname(Utils.getJsonString(obj, "user_name"));
		date.setSex(Utils.getJsonString(obj, "gender"));
		date.setUserimg(Utils.getJsonString(obj, "file_path"));
		date.setDistance(Utils.getJsonInt(obj, "distance"));
		date.setDateType(Utils.getJsonString(obj, "category"));
		date.setPaystyle(Utils.getJsonString(obj, "type"));
		date.setUser_type(Utils.getJsonString(obj, "user_type"));
		date.setDateTime(Utils.getJsonString(obj, "date_time"));
		date.setDateDec(Utils.getJsonString(obj, "description"));
		date.setShopId(Utils.getJsonString(obj, "business_id"));
		date.setShopName(Utils.getJsonString(obj, "shop_name"));
		date.setShopAddress(Utils.getJsonString(obj, "shop_address"));
		date.setDateImg(Utils.getJsonString(obj, "shop_img"));
		// Counts are read as ints and stored as strings, so a view_count of 12 becomes "12".
		date.setLookNum(Utils.getJsonInt(obj, "view_count") + "");
		date.setCommonNum(Utils.getJsonInt(obj, "comment_count") + "");
		date.setBmNum(Utils.getJsonInt(obj, "enroll_count") + "");
		return date;
	}

	/**
	 * 约会详情--&gt;看过的人：retval.views_list[]
	 */
	public List<Map<String, String>> paserViewList(JSONObject jsonob) {
		return new ServiceBeanPaser().paserViewList(jsonob);
	}

	/**
	 * 约会详情--&gt;评论：retval.comment_list[]，add_time 转为 yyyy-MM-dd HH:mm
	 */
	public List<Map<String, String>> paserCommonList(JSONObject jsonob) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		JSONArray jsonarray = paserArray(jsonob, "comment_list");
		// null means no comment_list was found, as opposed to an empty list for an empty array.
		if (jsonarray == null) {
			return null;
		}
		try {
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jso = jsonarray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("file_path", Utils.getJsonString(jso, "file_path"));
				map.put("user_name", Utils.getJsonString(jso, "user_name"));
				map.put("gender", Utils.getJsonString(jso, "gender"));
				map.put("content", Utils.getJsonString(jso, "content"));
				// add_time is in seconds and is multiplied by 1000 for the millisecond formatter,
				// e.g. 1400000000 becomes 1400000000000.
				map.put("add_time", Utils.formatTime1(Utils.getJsonLong(jso, "add_time") * 1000));
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 约会详情--&gt;报名的人：retval.enroll_list[]
	 */
	public List<Map<String, String>> paserEnrollList(JSONObject jsonob) {
		return new ServiceBeanPaser().paserEnrollList(jsonob);
	}

	/**
	 * retval 中的列表，没有时返回null
	 */
	private JSONArray paserArray(JSONObject jsonob, String key) {
		if (jsonob == null) {
			return null;
		}
		// Reads retval as an object, then the named array inside it.
		return Utils.getJsonArry(Utils.getJsonObj(jsonob, "retval"), key);
	}
}
