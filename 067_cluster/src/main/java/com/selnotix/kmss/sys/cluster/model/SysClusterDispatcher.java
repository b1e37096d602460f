/*
 * Persistent record that pairs a server key with a dispatcher key. No form class is attached, so
 * getFormClass returns null.
 */
package com.selnotix.kmss.sys.cluster.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 服务器分发器备份数据。
 */
public class SysClusterDispatcher extends BaseModel {

	private static final long serialVersionUID = -132596534959655718L;

	/**
	 * 服务器标识。
	 */
	protected String fdServerKey;

	public String getFdServerKey() {
		return fdServerKey;
	}

	public void setFdServerKey(String fdServerKey) {
		this.fdServerKey = fdServerKey;
	}

	/**
	 * 分发器标识。
	 */
	protected String fdDispatcherKey;

	public String getFdDispatcherKey() {
		return fdDispatcherKey;
	}

	public void setFdDispatcherKey(String fdDispatcherKey) {
		this.fdDispatcherKey = fdDispatcherKey;
	}

	@Override
	public Class<?> getFormClass() {
		return null;
	}
}
