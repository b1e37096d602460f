/*
 * Model of a cluster group with a name, key, order, URL, master flag and a list of function keys.
 * getFdLocal compares the key against the process-wide local group held by SysClusterParameter.
 */
package com.selnotix.kmss.sys.cluster.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.cluster.forms.SysClusterGroupForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 群集分组。
 */
public class SysClusterGroup extends BaseModel {

	private static final long serialVersionUID = -2668942994116536708L;

	/**
	 * 分组名。
	 */
	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 分组标识。
	 */
	protected String fdKey;

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	/**
	 * 服务组顺序。
	 */
	protected Integer fdOrder;

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * 应用的URL。
	 */
	protected String fdUrl;

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	/**
	 * 主分组。
	 */
	protected Boolean fdMaster;

	public Boolean getFdMaster() {
		// A null flag is replaced with FALSE on first read, so this getter never returns null.
		if (fdMaster == null) {
			fdMaster = Boolean.FALSE;
		}
		return fdMaster;
	}

	public void setFdMaster(Boolean fdMaster) {
		this.fdMaster = fdMaster;
	}

	/**
	 * 本地分组。
	 */
	public boolean getFdLocal() {
		// Returns false when either key is null, since a null local group never equals a set key.
		if (fdKey == null) {
			return false;
		} else {
			return fdKey.equals(SysClusterParameter.getInstance().getLocalGroup());
		}
	}

	/**
	 * 分组功能列表。
	 */
	protected List<String> funcList = new ArrayList<String>();
	/**
	 * Returns the live list, not a copy. The setter can replace it, including with null.
	 */
	public List<String> getFuncList() {
		return funcList;
	}
	public void setFuncList(List<String> funcList) {
		this.funcList = funcList;
	}

	@Override
	public Class<?> getFormClass() {
		return SysClusterGroupForm.class;
	}
}
