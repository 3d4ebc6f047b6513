/*
 * A serializable bean for one date entry. It holds shop details, time, description, image and
 * payment style, counts kept as strings, comment and viewer lists, the poster's profile, distance,
 * user and appoint ids, user type and an enrollment flag. Every member is a plain getter or
 * setter, with no validation or conversion. Serializing an instance succeeds only if the concrete
 * List and Map objects it holds are themselves Serializable.
 */
package com.mz.zhaiyong.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Date implements Serializable {
	/**
	 * A fixed id of 1. Compatible field changes still deserialize, with any new fields taking
	 * default values.
	 */
	private static final long serialVersionUID = 1L;
	private String DateType;
	private String shopId;
	private String shopName;
	private String DateTime;
	private String DateDec;
	private String DateImg;
	private String paystyle;
	/**
	 * commonNum, bmNum and lookNum are stored as strings and never parsed here, so any text is
	 * accepted.
	 */
	private String commonNum;
	private String bmNum;
	private String lookNum;
	/**
	 * Each entry is a string map. It is kept exactly as the setter received it.
	 */
	private List<Map<String, String>> commonlist;// 点评
	private List<Map<String, String>> viewlist;
	private String sex;
	private String xingzuo;
	private String userimg;
	private String nickname;
	/**
	 * An int that is 0 until it is set. This class attaches no unit to it.
	 */
	private int distance;
	private String userId;
	private String appoint_id;
	private String user_type;
	private String shopAddress;
	/**
	 * Defaults to false. The accessors are named isEnroll and setEnroll.
	 */
	private boolean isEnroll;

	public boolean isEnroll() {
		return isEnroll;
	}

	public void setEnroll(boolean isEnroll) {
		this.isEnroll = isEnroll;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getAppoint_id() {
		return appoint_id;
	}

	public void setAppoint_id(String appoint_id) {
		this.appoint_id = appoint_id;
	}

	/**
	 * A static accessor that exposes the serialization id constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserimg() {
		return userimg;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getXingzuo() {
		return xingzuo;
	}

	public void setXingzuo(String xingzuo) {
		this.xingzuo = xingzuo;
	}

	public String getPaystyle() {
		return paystyle;
	}

	public void setPaystyle(String paystyle) {
		this.paystyle = paystyle;
	}

	public String getLookNum() {
		return lookNum;
	}

	public void setLookNum(String lookNum) {
		this.lookNum = lookNum;
	}

	public String getCommonNum() {
		return commonNum;
	}

	public void setCommonNum(String commonNum) {
		this.commonNum = commonNum;
	}

	public String getBmNum() {
		return bmNum;
	}

	public void setBmNum(String bmNum) {
		this.bmNum = bmNum;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getDateType() {
		return DateType;
	}

	/**
	 * The field name is capitalized and differs from the parameter, so no this qualifier is
	 * needed.
	 */
	public void setDateType(String dateType) {
		DateType = dateType;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getDateTime() {
		return DateTime;
	}

	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}

	public String getDateDec() {
		return DateDec;
	}

	public void setDateDec(String dateDec) {
		DateDec = dateDec;
	}

	public String getDateImg() {
		return DateImg;
	}

	public void setDateImg(String dateImg) {
		DateImg = dateImg;
	}

	public List<Map<String, String>> getCommonlist() {
		return commonlist;
	}

	/**
	 * Stores the caller's list reference under commonlist, so later changes to that list show
	 * through getCommonlist.
	 */
	public void setCommonlist(List<Map<String, String>> commentlist) {
		this.commonlist = commentlist;
	}

	public List<Map<String, String>> getViewlist() {
		return viewlist;
	}

	public void setViewlist(List<Map<String, String>> viewlist) {
		this.viewlist = viewlist;
	}

}
