/*
 * Serializable record of a service listing. It holds string identity and text fields (id, user_id,
 * name, desc, regname, username, address, img, catename, service_time, status, tel). It also holds
 * numbers: a long addtime, int ordrenum, comment_count and distance, and a double level. Every
 * field has a plain getter and setter with no checks.
 */
package com.mz.zhaiyong.bean;

import java.io.Serializable;

/**
 * 服务
 */
public class ServiceBean implements Serializable {
	/**
	 * Fixed at 1, so serialized instances stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String id;
	private String user_id;
	/**
	 * A long like CommonBean.addtime; the unit is not fixed anywhere in this class.
	 */
	private long addtime;
	private String desc;
	private String regname;
	private String username;
	private String address;
	private String img;
	private int ordrenum;
	private int comment_count;
	/**
	 * A double, so fractional ratings are kept.
	 */
	private double level;
	/**
	 * An int, while CheapShop and ShopBean keep distance as a string.
	 */
	private int distance;
	private String catename;
	private String service_time;
	/**
	 * Kept as a string, not a number or enum, so any value is accepted.
	 */
	private String status;
	private String tel;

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

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getRegname() {
		return regname;
	}

	public void setRegname(String regname) {
		this.regname = regname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getOrdrenum() {
		return ordrenum;
	}

	public void setOrdrenum(int ordrenum) {
		this.ordrenum = ordrenum;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public double getLevel() {
		return level;
	}

	public void setLevel(double level) {
		this.level = level;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getCatename() {
		return catename;
	}

	public void setCatename(String catename) {
		this.catename = catename;
	}

	public String getService_time() {
		return service_time;
	}

	public void setService_time(String service_time) {
		this.service_time = service_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
