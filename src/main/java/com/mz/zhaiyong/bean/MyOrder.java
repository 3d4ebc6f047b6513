/*
 * A serializable order bean. It holds id, name, total, time, image, quality, ordersign, a state
 * text and a state code, prace, and two booleans. Every member is a plain accessor, and nothing
 * links the fields to one another.
 */
package com.mz.zhaiyong.bean;

import java.io.Serializable;

public class MyOrder implements Serializable{

	private static final long serialVersionUID = 1L;
	private String orderid;
	private String myordername;
	/**
	 * myordertotal and prace are separate doubles. Neither is worked out from the other or from
	 * quality here.
	 */
	private double myordertotal;
	private String myordertime;
	private String myorderimg;
	/**
	 * An int that defaults to 0.
	 */
	private int quality;
	private String ordersign;
	/**
	 * state and statecode are set independently, and nothing keeps them consistent.
	 */
	private String state;
	/**
	 * show_flag and show_delete both default to false.
	 */
	private boolean show_flag;
	private double prace;
	private boolean show_delete;
	private String statecode;
	
	
	public String getStatecode() {
		return statecode;
	}
	public void setStatecode(String statecode) {
		this.statecode = statecode;
	}
	public boolean isShow_delete() {
		return show_delete;
	}
	public void setShow_delete(boolean show_delete) {
		this.show_delete = show_delete;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public int getQuality() {
		return quality;
	}
	public void setQuality(int quality) {
		this.quality = quality;
	}
	public String getOrdersign() {
		return ordersign;
	}
	public void setOrdersign(String ordersign) {
		this.ordersign = ordersign;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getMyordername() {
		return myordername;
	}
	public void setMyordername(String myordername) {
		this.myordername = myordername;
	}
	public double getMyordertotal() {
		return myordertotal;
	}
	public double getPrace() {
		return prace;
	}
	public void setPrace(double prace) {
		this.prace = prace;
	}
	public void setMyordertotal(double myordertotal) {
		this.myordertotal = myordertotal;
	}
	public String getMyordertime() {
		return myordertime;
	}
	public void setMyordertime(String myordertime) {
		this.myordertime = myordertime;
	}
	public String getMyorderimg() {
		return myorderimg;
	}
	public void setMyorderimg(String myorderimg) {
		this.myorderimg = myorderimg;
	}
	public boolean isShow_flag() {
		return show_flag;
	}
	public void setShow_flag(boolean show_flag) {
		this.show_flag = show_flag;
	}
	
}
