/*
 * Holds one customer service record and turns a JSON response into a list of such records.
 * paserResult reads the "retval" array and creates one new bean for each element. It copies
 * service_time, status, user_name, phone_mob, service_name, add_time, service_id and appoint_id
 * into the bean through Utils.getJsonString.
 */
package com.mz.zhaiyong.bean;

import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not Serializable. paserResult builds new instances and ignores this
 * one's fields, so any instance can call it.
 */
public class MyCusBean {

	private String id;
	private String cusName;
	private String downtime;
	private String status;
	/**
	 * Filled from phone_mob.
	 */
	private String cusTel;//顾客电话
	private String serviceName;
	private String servicetime;// 使用时间
	private String Appoint_id;

	public String getAppoint_id() {
		return Appoint_id;
	}

	public void setAppoint_id(String appoint_id) {
		Appoint_id = appoint_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDowntime() {
		return downtime;
	}

	public void setDowntime(String downtime) {
		this.downtime = downtime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCusName() {
		return cusName;
	}

	public void setCusName(String cusName) {
		this.cusName = cusName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getCusTel() {
		return cusTel;
	}

	public void setCusTel(String cusTel) {
		this.cusTel = cusTel;
	}

	public String getServicetime() {
		return servicetime;
	}

	public void setServicetime(String servicetime) {
		this.servicetime = servicetime;
	}

	/**
	 * Null input returns null, not an empty list. A retval array of two objects gives a list of
	 * two beans in array order.
	 */
	public ArrayList<MyCusBean> paserResult(JSONObject jsonob) {
		JSONObject obj = null;
		ArrayList<MyCusBean> list = new ArrayList<MyCusBean>();
		if (jsonob == null)
			list = null;
		else {
			try {
				JSONArray array = Utils.getJsonArry(jsonob, "retval");
				for (int i = 0; i < array.length(); i++) {
					MyCusBean cusBean = new MyCusBean();
					// getJSONObject throws a JSONException if an element is not an object. The
					// loop then stops, and the beans built so far are kept.
					obj = array.getJSONObject(i);
					cusBean.setServicetime(Utils.getJsonString(obj,
							"service_time"));
					cusBean.setStatus(Utils.getJsonString(obj, "status"));
					cusBean.setCusName(Utils.getJsonString(obj,
							"user_name"));
					cusBean.setCusTel(Utils.getJsonString(obj,
							"phone_mob"));
					cusBean.setServiceName(Utils.getJsonString(obj,
							"service_name"));
					cusBean.setDowntime(Utils.getJsonString(obj,
							"add_time"));
					// service_id goes into id, while appoint_id is stored separately.
					cusBean.setId(Utils.getJsonString(obj, "service_id"));
					cusBean.setAppoint_id(Utils.getJsonString(obj,
							"appoint_id"));
					list.add(cusBean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return list;
	}
}
