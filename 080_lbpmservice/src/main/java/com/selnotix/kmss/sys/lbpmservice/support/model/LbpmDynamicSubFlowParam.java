/*
 * Describes one parameter of a dynamic sub-flow: order, name, type and a reference id, all stored
 * as strings.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;

public class LbpmDynamicSubFlowParam extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The order is a String, so comparing orders as text puts "10" before "9".
	 */
	private String fdOrder;

	private String fdParamName;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdParamName() {
		return fdParamName;
	}

	public void setFdParamName(String fdParamName) {
		this.fdParamName = fdParamName;
	}

	public String getFdParamType() {
		return fdParamType;
	}

	public void setFdParamType(String fdParamType) {
		this.fdParamType = fdParamType;
	}

	public String getFdRefId() {
		return fdRefId;
	}

	public void setFdRefId(String fdRefId) {
		this.fdRefId = fdRefId;
	}

	private String fdParamType;

	private String fdRefId;

	@SuppressWarnings("rawtypes")
	@Override
	public Class getFormClass() {
		// No form class is bound to this model.
		return null;
	}

}
