/*
 * Holds one imported data set as plain properties filled through setters. Every field is a wrapper
 * type, so a property stays null when the import sets no value for it.
 */
package com.melnelor.dasc.dataset;

import java.util.Date;

/**
 * A data set, as imported from the sheet 数据集.
 */
public class Dataset {

	private String name;

	/**
	 * The import test expects a cell holding 3.9 to arrive here as 3.
	 */
	private Integer recordCount;

	private Double size;

	private Date createDate;

	private Boolean shared;

	/** 1 结构化, 2 非结构化. */
	private Integer category;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(Integer recordCount) {
		this.recordCount = recordCount;
	}

	public Double getSize() {
		return size;
	}

	public void setSize(Double size) {
		this.size = size;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Boolean getShared() {
		return shared;
	}

	public void setShared(Boolean shared) {
		this.shared = shared;
	}

	public Integer getCategory() {
		return category;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}
}
