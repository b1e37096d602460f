/*
 * Persistent record that links a server group key to one function key. No form class is attached,
 * so getFormClass returns null.
 */
package com.selnotix.kmss.sys.cluster.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 群集分组功能。
 */
public class SysClusterGroupFunc extends BaseModel {

	private static final long serialVersionUID = -6696336683338612351L;

	/**
	 * 服务器分组标识。
	 */
	protected String fdGroupKey;

	public String getFdGroupKey() {
		return fdGroupKey;
	}

	public void setFdGroupKey(String fdGroupKey) {
		this.fdGroupKey = fdGroupKey;
	}

	/**
	 * 功能标识。
	 */
	protected String fdFunc;

	public String getFdFunc() {
		return fdFunc;
	}

	public void setFdFunc(String fdFunc) {
		this.fdFunc = fdFunc;
	}

	@Override
	public Class<?> getFormClass() {
		return null;
	}
}
