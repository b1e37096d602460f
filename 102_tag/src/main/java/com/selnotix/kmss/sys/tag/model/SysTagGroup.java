/*
 * Holds a tag group for one module, with its name, order, enabled flag, creation time, creator and
 * an ordered list of details. It has no form class, so nothing converts it to a form.
 */
package com.selnotix.kmss.sys.tag.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 标签组: the tag categories shown for one module (fdModelName), as ordered details.
 */
public class SysTagGroup extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdModelName;

	private Integer fdOrder;

	private Boolean fdEnabled;

	private Date fdCreateTime;

	private SysOrgPerson docCreator;

	/**
	 * Starts as an empty list, not null, and the getter returns the list itself, so details can be
	 * added through it before the group is first saved.
	 */
	private List<SysTagGroupDetail> fdDetails = new ArrayList<SysTagGroupDetail>();

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public Boolean getFdEnabled() {
		return fdEnabled;
	}

	public void setFdEnabled(Boolean fdEnabled) {
		this.fdEnabled = fdEnabled;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public List<SysTagGroupDetail> getFdDetails() {
		return fdDetails;
	}

	public void setFdDetails(List<SysTagGroupDetail> fdDetails) {
		this.fdDetails = fdDetails;
	}

	/**
	 * Null means no form class for this model, so no page form is built from it.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
