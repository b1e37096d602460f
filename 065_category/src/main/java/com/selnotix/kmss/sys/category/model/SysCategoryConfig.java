/*
 * Stores one category setting as a key and value pair. It has no form class of its own, so
 * getFormClass returns null.
 */
package com.selnotix.kmss.sys.category.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 分类机制的一项配置（键值对），由BaseCategoryConfig整体读写
 */
public class SysCategoryConfig extends BaseModel {

	private static final long serialVersionUID = -2113651024807389574L;

	/**
	 * fdKey names the setting, and fdValue holds its text.
	 */
	private String fdKey;

	private String fdValue;

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdValue() {
		return fdValue;
	}

	public void setFdValue(String fdValue) {
		this.fdValue = fdValue;
	}

	/**
	 * 配置项在配置页面中整体编辑，没有单独的表单
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
