/*
 * Extends the base category with one more field, fdModelName, which names the model the category
 * belongs to.
 */
package com.selnotix.kmss.sys.category.model;

/**
 * 归档分类：按模型和名称路径自动建立的分类
 */
public class SysCategoryFiling extends SysCategoryBaseModel {

	private static final long serialVersionUID = 6694208421785017532L;

	// 所属模型名
	protected String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}
}
