package com.melnelor.dasc.exchange;

import javax.validation.constraints.NotBlank;

/**
 * A cell text and the value that it stands for.
 */
public class ValueMapMeta {

	/**
	 * In the test, a number in a mapped cell that matches no label gives null.
	 */
	@NotBlank(message = "值映射的标签[label]不能为空")
	private String label;

	private Object value;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
