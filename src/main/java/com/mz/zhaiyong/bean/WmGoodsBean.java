/*
 * Serializable record of one goods item with an id, name, price, sale, thumbnail and description.
 * It also has two int fields, buycount and index, that both start at 0 and change only through
 * their setters.
 */
package com.mz.zhaiyong.bean;

import java.io.Serializable;

/**
 * 外卖商品
 */
public class WmGoodsBean implements Serializable {
	/**
	 * Fixed at 1, so serialized instances stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String goods_id;
	private String goods_name;
	/**
	 * A double, so the price is kept as binary floating point.
	 */
	private double price;
	private int sale;
	private String thumbnail;
	private String description;
	/**
	 * Starts at 0 and is changed only through setBuycount.
	 */
	private int buycount = 0;
	/**
	 * Starts at 0 and is changed only through setIndex.
	 */
	private int index = 0;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getSale() {
		return sale;
	}

	public void setSale(int sale) {
		this.sale = sale;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getBuycount() {
		return buycount;
	}

	public void setBuycount(int buycount) {
		this.buycount = buycount;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
