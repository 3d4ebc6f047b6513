/*
 * Carries one takeaway order as the shop sees it, with every scalar value, including amount and
 * status code, kept as an unparsed string. Fields are set and read only through plain getter and
 * setter pairs with no checks or defaults, so any field never set stays null.
 */
package com.mz.zhaiyong.bean;

import java.util.List;
import java.util.Map;

/**
 * 外卖订单(商家)
 */
public class WmorderForShop {
	private String order_sign;
	private String id;
	private String amount;
	private String phone;
	private String status_str;
	private String status_code;
	private String time;
	/**
	 * Each map is one goods row; the list is stored and returned by reference, so a change made
	 * through either side shows in the bean.
	 */
	private List<Map<String, String>> goodslist;

	public String getOrder_sign() {
		return order_sign;
	}

	public void setOrder_sign(String order_sign) {
		this.order_sign = order_sign;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStatus_str() {
		return status_str;
	}

	public void setStatus_str(String status_str) {
		this.status_str = status_str;
	}

	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<Map<String, String>> getGoodslist() {
		return goodslist;
	}

	public void setGoodslist(List<Map<String, String>> goodslist) {
		this.goodslist = goodslist;
	}
}
