/*
 * Serializable holder for a delivery address: an id, the consignee, a region id and name, a phone
 * and the ad string, all kept as strings behind plain getters and setters.
 */
package com.mz.zhaiyong.bean;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {
	/**
	 * Fixed at 1, so serialized instances stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String consignee;
	private String region_id;
	private String region_name;
	private String phone_tel;
	private String ad;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getPhone_tel() {
		return phone_tel;
	}

	public void setPhone_tel(String phone_tel) {
		this.phone_tel = phone_tel;
	}

	public String getAd() {
		return ad;
	}

	public void setAd(String ad) {
		this.ad = ad;
	}
}
