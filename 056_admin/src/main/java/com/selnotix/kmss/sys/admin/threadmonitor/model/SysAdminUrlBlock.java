/*
 * Persistent rule that blocks any request whose URL starts with fdUrl, with fdDescription as the
 * error text shown to the user when set.
 */
package com.selnotix.kmss.sys.admin.threadmonitor.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 工具_线程监控模块_Url禁用
 */
public class SysAdminUrlBlock extends BaseModel {

	private static final long serialVersionUID = 1764668847340078517L;

	/**
	 * 禁用的URL前缀
	 */
	protected String fdUrl;

	/**
	 * 错误描述
	 */
	protected String fdDescription;

	@Override
	public Class<?> getFormClass() {
		return null;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}
}
