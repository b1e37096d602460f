/*
 * A persisted model for one list page of one module; its three strings identify the page, and list
 * columns are tied to it by its id.
 */
package com.selnotix.kmss.sys.profile.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 摘要列表的功能分类：一个模块（fdModel）的一个列表页（fdPage），由listShowConfig扩展点初始化。
 */
public class SysListshowCategory extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 名称
	 */
	private String fdName;

	/**
	 * 模块的模型名
	 */
	private String fdModel;

	/**
	 * 列表页标识
	 */
	private String fdPage;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdModel() {
		return fdModel;
	}

	public void setFdModel(String fdModel) {
		this.fdModel = fdModel;
	}

	public String getFdPage() {
		return fdPage;
	}

	public void setFdPage(String fdPage) {
		this.fdPage = fdPage;
	}

	/**
	 * No form class is bound to this model; instances are built in code with their fields set and
	 * added through the category service.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
