/*
 * Plain holder for a discount merchant's name, id, image, phone, address and distance, all kept as
 * strings.
 */
package com.mz.zhaiyong.bean;

/**
 * 优惠商家
 */
public class CheapShop {
	private String name;
	private String id;
	private String img;
	private String phone;
	private String address;
	/**
	 * Kept as a string and shown as given, unlike the int distance in DateShop and ServiceBean.
	 */
	private String distance;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
