/*
 * Abstract persistent model for one selected property of a setting: its name, sort order, the key
 * names used to locate an associated object, and a back link to the owning Config. keyList starts
 * as an empty list, so getKeyList returns null only after a setter has passed null.
 */
package com.selnotix.kmss.sys.transport.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置中选中的一个属性；对象属性通过keyList中的关键字属性定位关联对象
 */
public abstract class Property extends BaseModel {

	private static final long serialVersionUID = -6021417830154466101L;

	// 属性名
	private String fdName;

	// 排序号
	private Integer fdOrder;

	// 关联对象的关键字属性
	private List keyList = new ArrayList();

	// 所属设置
	private Config config;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public List getKeyList() {
		return keyList;
	}

	public void setKeyList(List keyList) {
		this.keyList = keyList;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	/**
	 * 在所属设置的表单中编辑，没有自己的表单
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
