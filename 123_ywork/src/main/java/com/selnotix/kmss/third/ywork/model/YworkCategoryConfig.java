/*
 * Persistent category record: its name, the id and class name of the category it points to, its
 * full path, an availability flag, a creation time and its owning module. getFormClass answers
 * null, so no form class is paired with it.
 */
package com.selnotix.kmss.third.ywork.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 协同办公分类配置: one category (by fdModelId / fdModelName) of a YworkModuleConfig.
 */
public class YworkCategoryConfig extends BaseModel {

	protected String fdName;

	protected String fdModelId;

	protected String fdModelName;

	protected String fdAllPath;

	/**
	 * A Boolean object, so it can be null as well as true or false.
	 */
	protected Boolean fdIsAvai;

	protected Date docCreateTime;

	/**
	 * Link to the owning module configuration; several categories may point to one module.
	 */
	protected YworkModuleConfig fdModule;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdAllPath() {
		return fdAllPath;
	}

	public void setFdAllPath(String fdAllPath) {
		this.fdAllPath = fdAllPath;
	}

	public Boolean getFdIsAvai() {
		return fdIsAvai;
	}

	public void setFdIsAvai(Boolean fdIsAvai) {
		this.fdIsAvai = fdIsAvai;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public YworkModuleConfig getFdModule() {
		return fdModule;
	}

	public void setFdModule(YworkModuleConfig fdModule) {
		this.fdModule = fdModule;
	}

	/**
	 * Always null, as no form class is declared for this model.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
