package com.melnelor.dasc.exchange;

import javax.validation.constraints.NotBlank;

/**
 * The source of an import: the worksheet, by name.
 */
public class SourceMeta {

	/**
	 * NotBlank includes ""; the test expects an empty name to be reported.
	 */
	@NotBlank(message = "数据源的工作表名称[source.name]不能为空")
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
