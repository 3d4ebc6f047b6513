/*
 * Serializable record of a takeaway order. It holds the store name and logo, the order_sn and
 * order_id, two status strings (stutas and status_code), add_time as a string, a double amount and
 * a list of goods maps.
 */
package com.mz.zhaiyong.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 外卖订单(买家)
 */
public class WmOrderBean implements Serializable {
	/**
	 * Fixed at 1, so serialized instances stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String store_name;
	private String store_logo;
	private String order_sn;
	private String order_id;
	/**
	 * stutas and status_code are both free strings and nothing here keeps them consistent.
	 */
	private String stutas;
	private String status_code;
	/**
	 * Kept as a string, unlike the numeric addtime in CommonBean and ServiceBean.
	 */
	private String add_time;
	/**
	 * A double, so the amount is kept as binary floating point.
	 */
	private double amount;
	/**
	 * Has no default, so unlike the lists in WmBean and DateShop it is null until setGoodslist is
	 * called.
	 */
	private List<Map<String, String>> goodslist;

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getStore_logo() {
		return store_logo;
	}

	public void setStore_logo(String store_logo) {
		this.store_logo = store_logo;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getStutas() {
		return stutas;
	}

	public void setStutas(String stutas) {
		this.stutas = stutas;
	}

	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public List<Map<String, String>> getGoodslist() {
		return goodslist;
	}

	public void setGoodslist(List<Map<String, String>> goodslist) {
		this.goodslist = goodslist;
	}
}
