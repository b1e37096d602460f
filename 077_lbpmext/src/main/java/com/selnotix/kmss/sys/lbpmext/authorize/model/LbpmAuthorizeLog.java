/*
 * Log row for an operation on an authorization, recording time, client address, request method,
 * operator name and id, the request's method parameter, target authorization id, URL, details,
 * browser and device. It is a plain bean with getters and setters. getFormClass returns null, so
 * no form class is tied to this model.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * Operation log of an authorization: who did what (request method, target, details) from where.
 */
public class LbpmAuthorizeLog extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * When the operation was logged.
	 */
	private Date fdCreateTime;

	/**
	 * Client address the request came from.
	 */
	private String fdIp;

	/**
	 * Request method, kept apart from the method parameter in fdParaMethod.
	 */
	private String fdMethod;

	/** 操作者名称 */
	private String fdOperator;

	/**
	 * Operator's id, stored beside the operator name.
	 */
	private String fdOperatorId;

	/** 请求参数method */
	private String fdParaMethod;

	/** 被操作的授权ID */
	private String fdTargetId;

	/**
	 * URL of the request.
	 */
	private String fdUrl;

	/** 操作详情 */
	private String fdDetails;

	/**
	 * Client browser, kept with the device in fdEquipment.
	 */
	private String fdBrowser;

	private String fdEquipment;

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	public String getFdMethod() {
		return fdMethod;
	}

	public void setFdMethod(String fdMethod) {
		this.fdMethod = fdMethod;
	}

	public String getFdOperator() {
		return fdOperator;
	}

	public void setFdOperator(String fdOperator) {
		this.fdOperator = fdOperator;
	}

	public String getFdOperatorId() {
		return fdOperatorId;
	}

	public void setFdOperatorId(String fdOperatorId) {
		this.fdOperatorId = fdOperatorId;
	}

	public String getFdParaMethod() {
		return fdParaMethod;
	}

	public void setFdParaMethod(String fdParaMethod) {
		this.fdParaMethod = fdParaMethod;
	}

	public String getFdTargetId() {
		return fdTargetId;
	}

	public void setFdTargetId(String fdTargetId) {
		this.fdTargetId = fdTargetId;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdDetails() {
		return fdDetails;
	}

	public void setFdDetails(String fdDetails) {
		this.fdDetails = fdDetails;
	}

	public String getFdBrowser() {
		return fdBrowser;
	}

	public void setFdBrowser(String fdBrowser) {
		this.fdBrowser = fdBrowser;
	}

	public String getFdEquipment() {
		return fdEquipment;
	}

	public void setFdEquipment(String fdEquipment) {
		this.fdEquipment = fdEquipment;
	}

	@Override
	public Class<?> getFormClass() {
		// No form is tied to log rows.
		return null;
	}
}
