/*
 * Serializable holder for one index field of the full-text search configuration. It maps an index
 * field name to a model property, a field type and an optional custom value getter. Only the four
 * strings are kept; nothing here resolves the property or loads the getter.
 */
package com.selnotix.kmss.sys.config.design;

import java.io.Serializable;

/**
 * 全文检索配置中的索引字段：name为索引字段名，property为模型属性，type为字段类型（如keyword），propertyValueGetter为定制的取值器
 */
public class SysCfgFtSearchField implements Serializable {

	private String name;

	private String property;

	private String type;

	private String propertyValueGetter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPropertyValueGetter() {
		return propertyValueGetter;
	}

	public void setPropertyValueGetter(String propertyValueGetter) {
		this.propertyValueGetter = propertyValueGetter;
	}

}
