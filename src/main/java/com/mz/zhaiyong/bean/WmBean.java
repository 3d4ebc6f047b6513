/*
 * Serializable record of a takeaway store with its goods in arraylist and extra entries in
 * cheaplist. Both lists start empty instead of null, so callers can add to them until a setter
 * replaces them. howmunch is exposed twice: through getHowmunch and through getSend.
 */
package com.mz.zhaiyong.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 外卖商家
 */
public class WmBean implements Serializable {
	/**
	 * Fixed at 1, so serialized instances stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String img;
	private String adress;
	private String phone;
	private double level;
	/**
	 * Also returned by getSend, so setHowmunch changes both values.
	 */
	private int howmunch;
	private int sales;
	private int grade_count;
	/**
	 * Holds WmGoodsBean items. The getter returns this same list, so changes through it change
	 * this object.
	 */
	private List<WmGoodsBean> arraylist = new ArrayList<WmGoodsBean>();
	/**
	 * Object-valued maps, so readers must cast each value to the type they expect.
	 */
	private List<Map<String, Object>> cheaplist = new ArrayList<Map<String, Object>>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public double getLevel() {
		return level;
	}

	public void setLevel(double level) {
		this.level = level;
	}

	public int getHowmunch() {
		return howmunch;
	}

	public void setHowmunch(int howmunch) {
		this.howmunch = howmunch;
	}

	public int getSales() {
		return sales;
	}

	public void setSales(int sales) {
		this.sales = sales;
	}

	public int getGrade_count() {
		return grade_count;
	}

	public void setGrade_count(int grade_count) {
		this.grade_count = grade_count;
	}

	public List<WmGoodsBean> getArraylist() {
		return arraylist;
	}

	public void setArraylist(List<WmGoodsBean> arraylist) {
		this.arraylist = arraylist;
	}

	public List<Map<String, Object>> getCheaplist() {
		return cheaplist;
	}

	public void setCheaplist(List<Map<String, Object>> cheaplist) {
		this.cheaplist = cheaplist;
	}

	/**
	 * 起送价：解析时JSON的send存在howmunch里
	 */
	public int getSend() {
		// Has no field or setter of its own; it always returns howmunch.
		return howmunch;
	}
}
