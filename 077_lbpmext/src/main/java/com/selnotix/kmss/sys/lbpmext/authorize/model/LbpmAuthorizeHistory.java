/*
 * Holds, for a process and task, the id of an authorization together with its authorizer,
 * authorized person, authorized readers, expected handler, actual node id, string type and
 * creation time. The expected handler falls back to the authorizer when none has been set. The
 * model declares no form class, and the reader list starts out empty.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LbpmAuthorizeHistory extends BaseModel {

	private static final long serialVersionUID = 4176678495591509988L;

	public LbpmAuthorizeHistory() {
	}

	private String fdAuthorizeId;

	/**
	 * 期望处理人，未设置时取授权人
	 */
	private SysOrgElement fdExpecter;

	/**
	 * When no expecter is set, this copies the current authorizer into the field and returns it.
	 * After that first read, a later call to setFdAuthorizer no longer changes the expecter.
	 */
	public SysOrgElement getFdExpecter() {
		if (fdExpecter == null) {
			fdExpecter = getFdAuthorizer();
		}
		return fdExpecter;
	}

	public void setFdExpecter(SysOrgElement fdExpecter) {
		this.fdExpecter = fdExpecter;
	}

	/**
	 * 实际节点ID
	 */
	private String fdFactNodeId;

	public String getFdFactNodeId() {
		return fdFactNodeId;
	}

	public void setFdFactNodeId(String fdFactNodeId) {
		this.fdFactNodeId = fdFactNodeId;
	}

	public String getFdTaskId() {
		return fdTaskId;
	}

	public void setFdTaskId(String fdTaskId) {
		this.fdTaskId = fdTaskId;
	}

	/**
	 * 任务ID
	 */
	private String fdTaskId;

	/**
	 * Returns null, so no form class is tied to this model.
	 */
	public Class getFormClass() {
		return null;
	}

	/**
	 * The type is held as a string, unlike the numeric Long code in LbpmAuthorize.
	 */
	protected String fdAuthorizeType;

	public String getFdAuthorizeType() {
		return fdAuthorizeType;
	}

	public void setFdAuthorizeType(String fdAuthorizeType) {
		this.fdAuthorizeType = fdAuthorizeType;
	}

	private SysOrgElement fdAuthorizer;

	public SysOrgElement getFdAuthorizer() {
		return fdAuthorizer;
	}

	public void setFdAuthorizer(
			SysOrgElement fdAuthorizer) {
		this.fdAuthorizer = fdAuthorizer;
	}

	private SysOrgElement fdAuthorizedPerson;

	public SysOrgElement getFdAuthorizedPerson() {
		return fdAuthorizedPerson;
	}

	public void setFdAuthorizedPerson(
			SysOrgElement fdAuthorizedPerson) {
		this.fdAuthorizedPerson = fdAuthorizedPerson;
	}

	/**
	 * 授权的阅读者
	 */
	private List<SysOrgElement> fdAuthorizedReaders = new ArrayList<SysOrgElement>();

	/**
	 * Readers start as an empty list, so this returns null only after setFdAuthorizedReaders has
	 * been given null.
	 */
	public List<SysOrgElement> getFdAuthorizedReaders() {
		return fdAuthorizedReaders;
	}

	public void setFdAuthorizedReaders(List<SysOrgElement> fdAuthorizedReaders) {
		this.fdAuthorizedReaders = fdAuthorizedReaders;
	}

	public String getFdAuthorizeId() {
		return fdAuthorizeId;
	}

	public void setFdAuthorizeId(String fdAuthorizeId) {
		this.fdAuthorizeId = fdAuthorizeId;
	}

	private Date fdCreateTime;

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	private String fdProcessId;

	public String getFdProcessId() {
		return fdProcessId;
	}

	public void setFdProcessId(String fdProcessId) {
		this.fdProcessId = fdProcessId;
	}

}
