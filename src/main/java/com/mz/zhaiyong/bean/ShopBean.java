/*
 * Plain holder for a found merchant's name, phone and distance, all kept as strings.
 */
package com.mz.zhaiyong.bean;

/**
 * 搜索到的商家
 */
public class ShopBean {
	private String name;
	private String phone;
	private String distance;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
