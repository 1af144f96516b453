package com.melnelor.dasc.exchange;

import java.util.List;

import javax.validation.constraints.NotBlank;

/**
 * Maps one sheet column onto one entity property.
 */
public class PropertyMapMeta {

	/**
	 * Matched against header text; the template's header row lists these in config order.
	 */
	@NotBlank(message = "属性映射的列名[sourceName]不能为空")
	private String sourceName;

	/**
	 * Failure messages name this value, as in [name].
	 */
	@NotBlank(message = "属性映射的实体属性[targetName]不能为空")
	private String targetName;

	/** Class name of the property's value, e.g. java.lang.Integer. */
	@NotBlank(message = "属性映射的类型[type]不能为空")
	private String type;

	/** Format of text dates; yyyy/MM/dd when not set. */
	private String dateFormat;

	/**
	 * False unless the config says otherwise; in the shipped config, name is required.
	 */
	private Boolean required = false;

	/** Cell texts that stand for other values. */
	private List<ValueMapMeta> valueMaps;

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public Boolean getRequired() {
		return required;
	}

	public void setRequired(Boolean required) {
		this.required = required;
	}

	public List<ValueMapMeta> getValueMaps() {
		return valueMaps;
	}

	public void setValueMaps(List<ValueMapMeta> valueMaps) {
		this.valueMaps = valueMaps;
	}
}
