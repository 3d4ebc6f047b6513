/*
 * Serializable record of a merchant that mixes text fields with numeric ones: a float level and
 * int renjun, viewCount, distance, photocount, hasDeal and has_online_reservation. headimg and
 * deals start non-null as an empty string and an empty list. Callers can therefore read them or
 * add deals without a null check, until a setter replaces them.
 */
package com.mz.zhaiyong.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 约会商户
 */
public class DateShop implements Serializable {
	/**
	 * Fixed at 1, so serialized instances stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String businessid;
	private String name;
	private String address;
	private String telphone;
	private String region;
	/**
	 * A float, while ServiceBean and WmBean keep their level as a double.
	 */
	private float level;
	private int renjun;
	private int viewCount;
	private String reviewurl;
	private int distance;
	private String businessurl;
	/**
	 * Starts empty instead of null, so it is non-null until set otherwise.
	 */
	private String headimg = "";
	private int photocount;
	private String phoneurl;
	/**
	 * An int flag here, while the deals themselves are in the deals list.
	 */
	private int hasDeal;
	/**
	 * Each deal is a string map. The getter returns this same list, so changes through it change
	 * this object.
	 */
	private List<Map<String, String>> deals = new ArrayList<Map<String, String>>();
	private int has_online_reservation;
	private String online_reservation_url;

	public String getBusinessid() {
		return businessid;
	}

	public void setBusinessid(String businessid) {
		this.businessid = businessid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public float getLevel() {
		return level;
	}

	public void setLevel(float level) {
		this.level = level;
	}

	public int getRenjun() {
		return renjun;
	}

	public void setRenjun(int renjun) {
		this.renjun = renjun;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getReviewurl() {
		return reviewurl;
	}

	public void setReviewurl(String reviewurl) {
		this.reviewurl = reviewurl;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getBusinessurl() {
		return businessurl;
	}

	public void setBusinessurl(String businessurl) {
		this.businessurl = businessurl;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public int getPhotocount() {
		return photocount;
	}

	public void setPhotocount(int photocount) {
		this.photocount = photocount;
	}

	public String getPhoneurl() {
		return phoneurl;
	}

	public void setPhoneurl(String phoneurl) {
		this.phoneurl = phoneurl;
	}

	public int getHasDeal() {
		return hasDeal;
	}

	public void setHasDeal(int hasDeal) {
		this.hasDeal = hasDeal;
	}

	public List<Map<String, String>> getDeals() {
		return deals;
	}

	public void setDeals(List<Map<String, String>> deals) {
		// Replaces the list reference; passing null brings back a null getter result.
		this.deals = deals;
	}

	public int getHas_online_reservation() {
		return has_online_reservation;
	}

	public void setHas_online_reservation(int has_online_reservation) {
		this.has_online_reservation = has_online_reservation;
	}

	public String getOnline_reservation_url() {
		return online_reservation_url;
	}

	public void setOnline_reservation_url(String online_reservation_url) {
		this.online_reservation_url = online_reservation_url;
	}
}
