package com.melnelor.dasc.exchange;

import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

/**
 * One entry of DataExchangeConfigure.json: which sheet is imported into which entity, through which
 * bean method, with which column mappings.
 */
public class ExchangeConfig {

	/**
	 * The test expects validateConfig to report every broken field, nested ones included, in one
	 * BusinessException.
	 */
	@NotNull(message = "数据源[source]不能为空")
	private SourceMeta source;

	@NotNull(message = "导入目标[target]不能为空")
	private TargetMeta target;

	@NotEmpty(message = "属性映射[propertyMaps]不能为空")
	private List<PropertyMapMeta> propertyMaps;

	public SourceMeta getSource() {
		return source;
	}

	public void setSource(SourceMeta source) {
		this.source = source;
	}

	public TargetMeta getTarget() {
		return target;
	}

	public void setTarget(TargetMeta target) {
		this.target = target;
	}

	public List<PropertyMapMeta> getPropertyMaps() {
		return propertyMaps;
	}

	public void setPropertyMaps(List<PropertyMapMeta> propertyMaps) {
		this.propertyMaps = propertyMaps;
	}
}
