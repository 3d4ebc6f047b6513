/*
 * Serializable holder for a doctor's id, name, job, desc and headimg strings.
 */
package com.mz.zhaiyong.bean;

import java.io.Serializable;

/**
 * 医生
 */
public class Doctor implements Serializable {
	/**
	 * Fixed at 1, so serialized instances stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String job;
	private String desc;
	private String headimg;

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

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}
}
