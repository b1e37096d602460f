/*
 * Common base of form configuration items, giving each one a display label.
 */
package com.selnotix.kmss.sys.xform.base.config;

/**
 * 表单配置项的公共部分: 显示名称
 */
public abstract class AbsConfigBean {

	private String label;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
