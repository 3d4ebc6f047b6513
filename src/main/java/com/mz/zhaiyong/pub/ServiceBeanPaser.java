/*
 * Parses service-related responses. paserResult maps each element of the "retval" array to a
 * ServiceBean. paserViewList and paserEnrollList read a list nested inside the "retval" object and
 * turn each entry into a string map with fixed keys. Each method returns null for a null response,
 * and the two map parsers also return null when the "retval" lookup gives null. A JSONException
 * ends parsing and returns the entries built so far.
 */
package com.mz.zhaiyong.pub;

import com.mz.zhaiyong.bean.ServiceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceBeanPaser {
	public ArrayList<ServiceBean> paserResult(JSONObject jsonob){
		ArrayList<ServiceBean> list=new ArrayList<ServiceBean>();
		if (jsonob == null) {
			return null;
		}
		try {
			JSONArray jsonarray=Utils.getJsonArry(jsonob, "retval");
			for (int i = 0; i < jsonarray.length(); i++) {
				ServiceBean bean=new ServiceBean();
				JSONObject obj=jsonarray.getJSONObject(i);
				bean.setName(Utils.getJsonString(obj, "service_name"));
				bean.setId(Utils.getJsonString(obj, "service_id"));
				bean.setUser_id(Utils.getJsonString(obj, "user_id"));
				// Numeric fields go through typed helpers: add_time is read as a long,
				// appoint_count, comment_count and distance as ints, and score as a float stored
				// in level.
				bean.setAddtime(Utils.getJsonLong(obj, "add_time"));
				bean.setDesc(Utils.getJsonString(obj, "description"));
				bean.setRegname(Utils.getJsonString(obj, "region_name"));
				bean.setUsername(Utils.getJsonString(obj, "user_name"));
				bean.setAddress(Utils.getJsonString(obj, "address"));
				bean.setImg(Utils.getJsonString(obj, "thumbnail"));
				bean.setOrdrenum(Utils.getJsonInt(obj, "appoint_count"));
				bean.setComment_count(Utils.getJsonInt(obj, "comment_count"));
				bean.setLevel(Utils.getJsonFloat(obj, "score"));
				bean.setDistance(Utils.getJsonInt(obj, "distance"));
				bean.setCatename(Utils.getJsonString(obj, "cate_name"));
				bean.setService_time(Utils.getJsonString(obj, "service_time"));
				bean.setStatus(Utils.getJsonString(obj, "status"));
				bean.setTel(Utils.getJsonString(obj, "phone_tel"));
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 *我的服务--&gt;指定对象--&gt;看房列表
	 * @param jsonob
	 * @return
	 */
	public List<Map<String,String>> paserViewList(JSONObject jsonob){
	// Map keys repeat the JSON field names, so callers read each viewer by "file_path",
	// "user_name", "gender" and "view_id".
	List<Map<String,String>> list=new ArrayList<Map<String,String>>();
		Map<String, String>	map=null;	
		JSONObject jso=Utils.getJsonObj(jsonob, "retval");
		if (jsonob == null || jso == null) {
			return null;
		}
			try {
			JSONArray	jsonarray=Utils.getJsonArry(jso, "views_list");
			for (int i = 0; i < jsonarray.length(); i++) {
				// jso is reused as the loop variable, since the "retval" object is no longer
				// needed once "views_list" has been fetched.
				jso=jsonarray.getJSONObject(i);
				map=new HashMap<String, String>();
				map.put("file_path",Utils.getJsonString(jso, "file_path"));
				map.put("user_name",Utils.getJsonString(jso, "user_name"));
				map.put("gender",Utils.getJsonString(jso, "gender"));
				map.put("view_id",Utils.getJsonString(jso, "view_id"));
				list.add(map);
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 我的服务--&gt;指定对象--&gt;报名列表
	 * @param jsonob
	 * @return
	 */
	public List<Map<String,String>> paserEnrollList(JSONObject jsonob){
		List<Map<String,String>> list=new ArrayList<Map<String,String>>();
			Map<String, String>	map=null;
			JSONObject jso=Utils.getJsonObj(jsonob, "retval");
			if (jsonob == null || jso == null) {
				return null;
			}	
			try {
				// Enroll entries carry "user_id" where view entries carry "view_id", plus an
				// enroll time.
				JSONArray jsonarray = Utils.getJsonArry(jso, "enroll_list");
				for (int i = 0; i < jsonarray.length(); i++) {
					jso=jsonarray.getJSONObject(i);
					map=new HashMap<String, String>();
					map.put("file_path",Utils.getJsonString(jso, "file_path"));
					map.put("user_name",Utils.getJsonString(jso, "user_name"));
					map.put("gender",Utils.getJsonString(jso, "gender"));
					map.put("user_id",Utils.getJsonString(jso, "user_id"));
					// enroll_time is read as a long and appended to an empty string because the
					// map holds only strings, so 1500 becomes "1500".
					map.put("enroll_time",Utils.getJsonLong(jso, "enroll_time")+"");
					list.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		return list;
	}
}
