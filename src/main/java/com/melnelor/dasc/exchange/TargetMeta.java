package com.melnelor.dasc.exchange;

import javax.validation.constraints.NotBlank;

/**
 * The target of an import: the entity class, and the Spring bean method that receives each entity.
 */
public class TargetMeta {

	@NotBlank(message = "导入目标的实体类[target.name]不能为空")
	private String name;

	/** Parameter class of the method; the entity class when not set. */
	private String exchangeParameterName;

	/**
	 * NotBlank rejects whitespace-only text too; the test's " " is reported.
	 */
	@NotBlank(message = "导入目标的处理类[target.exchangeClass]不能为空")
	private String exchangeClass;

	/**
	 * The test expects a method that does not exist to yield a message with the full class name
	 * and method, not an exception.
	 */
	@NotBlank(message = "导入目标的处理方法[target.exchangeMethod]不能为空")
	private String exchangeMethod;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExchangeParameterName() {
		return exchangeParameterName;
	}

	public void setExchangeParameterName(String exchangeParameterName) {
		this.exchangeParameterName = exchangeParameterName;
	}

	public String getExchangeClass() {
		return exchangeClass;
	}

	public void setExchangeClass(String exchangeClass) {
		this.exchangeClass = exchangeClass;
	}

	public String getExchangeMethod() {
		return exchangeMethod;
	}

	public void setExchangeMethod(String exchangeMethod) {
		this.exchangeMethod = exchangeMethod;
	}
}
