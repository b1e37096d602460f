/*
 * Persistent model of one published REST service: its display name, the bean name of the service
 * it exposes, and the access policies linked to it. SysRestserviceServerPolicy holds a list of
 * these services in the other direction.
 */
package com.selnotix.kmss.sys.restservice.server.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个对外开放的REST服务：名称与服务的Spring bean名。
 */
public class SysRestserviceServerMain extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 服务名称
	 */
	private String fdName;

	/**
	 * 服务的bean名
	 */
	private String fdServiceName;

	// the access policies of the service
	private List<SysRestserviceServerPolicy> fdPolicy = new ArrayList<SysRestserviceServerPolicy>();

	public List<SysRestserviceServerPolicy> getFdPolicy() {
		return fdPolicy;
	}

	public void setFdPolicy(List<SysRestserviceServerPolicy> fdPolicy) {
		this.fdPolicy = fdPolicy;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * findByServiceBean looks services up by matching this value.
	 */
	public String getFdServiceName() {
		return fdServiceName;
	}

	/**
	 * Setting this to a bean name that another service already uses makes lookups by that name
	 * return only one of them.
	 */
	public void setFdServiceName(String fdServiceName) {
		this.fdServiceName = fdServiceName;
	}

	@Override
	public Class getFormClass() {
		// Returns null: no form class is tied to this model.
		return null;
	}
}
