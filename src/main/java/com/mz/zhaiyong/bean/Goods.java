/*
 * A serializable bean for one goods item. It holds id, name, images, shop image, prices, brand,
 * tag, stock and sold counts, origin, promise, region, pihao and a description. Three int fields,
 * num, buycount and index, start at 0, and spec_id stays null until it is set. All members are
 * plain accessors with no checks, so values keep whatever form the caller gave them.
 */
package com.mz.zhaiyong.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Goods implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A list of string maps, kept and returned by reference.
	 */
	private List<Map<String, String>> images;
	private String id;
	private String name;
	private String shopimg;
	/**
	 * Only now_price is numeric. supermarket_price is stored as text, so comparing the two needs
	 * parsing elsewhere.
	 */
	private double now_price;
	private String supermarket_price;
	private String brand;
	private String tag;
	/**
	 * surplus and has_sold are strings that this class never parses.
	 */
	private String surplus;
	private String has_sold;
	private String produceaddress;
	private String promise;
	private String region_name;
	private String pihao;
	private String destration;
	/**
	 * The explicit zeros match Java's defaults. An unset count reads as 0, never null.
	 */
	private int num = 0;
	private int buycount = 0;
	private int index = 0;

	/**
	 * Null until setSpec_id is called.
	 */
	private String spec_id;

	public String getSpec_id() {
		return spec_id;
	}

	public void setSpec_id(String spec_id) {
		this.spec_id = spec_id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getBuycount() {
		return buycount;
	}

	public void setBuycount(int buycount) {
		this.buycount = buycount;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getPromise() {
		return promise;
	}

	public void setPromise(String promise) {
		this.promise = promise;
	}

	public String getProduceaddress() {
		return produceaddress;
	}

	public void setProduceaddress(String produceaddress) {
		this.produceaddress = produceaddress;
	}

	public String getPihao() {
		return pihao;
	}

	public void setPihao(String pihao) {
		this.pihao = pihao;
	}

	public List<Map<String, String>> getImages() {
		return images;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public void setImages(List<Map<String, String>> images) {
		this.images = images;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getDestration() {
		return destration;
	}

	public void setDestration(String destration) {
		this.destration = destration;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopimg() {
		return shopimg;
	}

	public void setShopimg(String shopimg) {
		this.shopimg = shopimg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getNow_price() {
		return now_price;
	}

	public void setNow_price(double now_price) {
		this.now_price = now_price;
	}

	public String getSupermarket_price() {
		return supermarket_price;
	}

	public void setSupermarket_price(String supermarket_price) {
		this.supermarket_price = supermarket_price;
	}

	public String getSurplus() {
		return surplus;
	}

	public void setSurplus(String surplus) {
		this.surplus = surplus;
	}

	public String getHas_sold() {
		return has_sold;
	}

	public void setHas_sold(String has_sold) {
		this.has_sold = has_sold;
	}

}
