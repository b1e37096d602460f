/*
 * Model for an approval opinion type, scoped by model name and key. The action filters on
 * fdIsDeleted, fdModelName and fdKey, and sorts by fdOrder and then fdCreateTime. The creator and
 * creation time are filled in by the DAO on insert. The model-to-form mapping adds the creator's
 * id and name.
 */
package com.selnotix.kmss.sys.workflow.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.workflow.base.forms.SysWfApprovalTypeForm;

import java.util.Date;

/**
 * 流程审批意见类型
 */
public class SysWfApprovalType extends BaseModel {
	
	private static final long serialVersionUID = -4449988091197605452L;

	protected String fdName;

	protected Long fdOrder;

	/**
	 * When true, listAuditNote hides notes of this type from the process drafter.
	 */
	protected Boolean fdProhibitDraftor;

	protected Date fdCreateTime;
	
	protected String fdModelName;

	private String fdKey;
	
	protected SysOrgElement fdCreator = null;
	
	/**
	 * Starts as false, so a new type is visible. Queries skip rows where this flag is 1.
	 */
	private Boolean fdIsDeleted = new Boolean(false);

	public String getFdName() {
		return fdName;
	}

	public Boolean getFdIsDeleted() {
		return fdIsDeleted;
	}

	public void setFdIsDeleted(Boolean fdIsDeleted) {
		this.fdIsDeleted = fdIsDeleted;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Long getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Long fdOrder) {
		this.fdOrder = fdOrder;
	}

	public Boolean getFdProhibitDraftor() {
		return fdProhibitDraftor;
	}

	public void setFdProhibitDraftor(Boolean fdProhibitDraftor) {
		this.fdProhibitDraftor = fdProhibitDraftor;
	}
	
	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public Class<?> getFormClass() {
		return SysWfApprovalTypeForm.class;
	}

	public SysOrgElement getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}
	
	/**
	 * One mapping shared by every instance of the class. It is volatile so a map built on one
	 * thread is seen fully built by the others.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built lazily by copying the base mapping and adding the creator's id and name as
		// fdCreatorId and fdCreatorName. If two threads build it at once, both produce the same
		// contents.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			map.put("fdCreator.fdId","fdCreatorId");
			map.put("fdCreator.fdName","fdCreatorName");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

}
