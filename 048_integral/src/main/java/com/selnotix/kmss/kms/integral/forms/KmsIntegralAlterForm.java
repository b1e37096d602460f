/*
 * Carries the fields of an integral alteration between the request and KmsIntegralAlter, all held
 * as strings. reset nulls every field of its own before delegating to the parent's reset.
 * getToModelPropertyMap lazily builds one static map shared by all instances: it copies the
 * parent's entries, then resolves fdCreateId to a SysOrgElement stored as fdCreate and fdDeptIds
 * to a list of SysOrgElement stored as allDepts.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralAlter;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsIntegralAlterForm extends ExtendForm {
	protected String fdSubject;

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	protected String fdDescription = null;

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	protected String fdCreateTime = null;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	protected String fdStatus = null;

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	protected String fdValue = null;

	public String getFdValue() {
		return fdValue;
	}

	public void setFdValue(String fdValue) {
		this.fdValue = fdValue;
	}

	protected String fdType = null;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * fdDeptNames gets no convertor entry in the property map below; fdDeptIds is the field turned
	 * into the allDepts list.
	 */
	protected String fdDeptNames = null;

	public String getFdDeptNames() {
		return fdDeptNames;
	}

	public void setFdDeptNames(String fdDeptNames) {
		this.fdDeptNames = fdDeptNames;
	}

	protected String fdDeptIds = null;

	public String getFdDeptIds() {
		return fdDeptIds;
	}

	public void setFdDeptIds(String fdDeptIds) {
		this.fdDeptIds = fdDeptIds;
	}

	/**
	 * Id of the creator; the property map turns it into a SysOrgElement on the model's fdCreate
	 * property, while fdCreateName is carried alongside with no convertor.
	 */
	protected String fdCreateId = null;

	public String getFdCreateId() {
		return fdCreateId;
	}

	public void setFdCreateId(String fdCreateId) {
		this.fdCreateId = fdCreateId;
	}

	protected String fdCreateName = null;

	public String getFdCreateName() {
		return fdCreateName;
	}

	public void setFdCreateName(String fdCreateName) {
		this.fdCreateName = fdCreateName;
	}

	/**
	 * Clearing every field means a value missing from the next submission stays null instead of
	 * keeping an earlier one; the parent's reset runs last for its own fields.
	 */
	@Override
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		this.fdDescription = null;
		this.fdCreateTime = null;
		this.fdStatus = null;
		this.fdValue = null;
		this.fdType = null;
		this.fdDeptIds = null;
		this.fdDeptNames = null;
		this.fdCreateId = null;
		this.fdCreateName = null;
		this.fdSubject = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsIntegralAlter.class;
	}

	/**
	 * Static, so it is built once and shared by every form instance; entries copied from the
	 * parent's map at that moment are not refreshed later.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdCreateId",
					new FormConvertor_IDToModel("fdCreate", SysOrgElement.class));
			toModelPropertyMap.put("fdDeptIds",new FormConvertor_IDsToModelList("allDepts",SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
