/*
 * Plain holder for a community profile. It holds src, address and name, plus four more string
 * fields kept under the names zzgj, wygs, zzxq and jwh, each with a plain getter and setter.
 */
package com.mz.zhaiyong.bean;

/**
 * 小区概况
 */
public class Situation {
	private String src;
	private String address;
	private String name;
	private String zzgj;
	private String wygs;
	private String zzxq;
	private String jwh;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZzgj() {
		return zzgj;
	}

	public void setZzgj(String zzgj) {
		this.zzgj = zzgj;
	}

	public String getWygs() {
		return wygs;
	}

	public void setWygs(String wygs) {
		this.wygs = wygs;
	}

	public String getZzxq() {
		return zzxq;
	}

	public void setZzxq(String zzxq) {
		this.zzxq = zzxq;
	}

	public String getJwh() {
		return jwh;
	}

	public void setJwh(String jwh) {
		this.jwh = jwh;
	}
}
