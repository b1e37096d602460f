/*
 * Holds one integral rule record as a persistent model: a subject, a description, a creation time,
 * a visibility flag that starts false, a rule value kept as text, a type, the departments it
 * applies to and its creator. getFormClass names KmsIntegralAlterForm as the matching form.
 * getToFormPropertyMap adds the rules for copying the creator and the department list into that
 * form's flat fields.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralAlterForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KmsIntegralAlter extends BaseModel {
	/**
	 * 规则名
	 */
	protected String fdSubject;

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	/**
	 * 描述说明
	 */
	protected String fdDescription;

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	/**
	 * 创建时间
	 */
	protected Date fdCreateTime;

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	/**
	 * 是否显示，默认false
	 */
	protected Boolean fdStatus = false;

	/**
	 * Returns false on a new instance because the field starts false, but the setter accepts null,
	 * so callers that unbox the result must allow for it.
	 */
	public Boolean getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(Boolean fdStatus) {
		this.fdStatus = fdStatus;
	}

	/**
	 * 规则数值
	 */
	protected String fdValue;

	public String getFdValue() {
		return fdValue;
	}

	public void setFdValue(String fdValue) {
		this.fdValue = fdValue;
	}

	/**
	 * 类型
	 */
	protected String fdType;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * 所有使用部门
	 */
	protected List allDepts = new ArrayList();

	/**
	 * Returns the field itself, not a copy, so adding to the returned list changes this model; it
	 * starts as an empty ArrayList.
	 */
	public List getAllDepts() {
		return allDepts;
	}

	public void setAllDepts(List allDepts) {
		this.allDepts = allDepts;
	}

	/**
	 * 创建者
	 */
	protected SysOrgElement fdCreate;

	public SysOrgElement getFdCreate() {
		return fdCreate;
	}

	public void setFdCreate(SysOrgElement fdCreate) {
		this.fdCreate = fdCreate;
	}

	@Override
	public Class getFormClass() {
		return KmsIntegralAlterForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is built on the first call and then reused by every instance, since it lives in
		// a static field. The parent's entries are copied in first, so the creator and department
		// entries are added on top of them.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCreate.fdId", "fdCreateId");
			toFormPropertyMap.put("fdCreate.fdName", "fdCreateName");
			toFormPropertyMap.put("allDepts",
					new ModelConvertor_ModelListToString("fdDeptIds:fdDeptNames",
							"fdId:fdName"));
		}
		return toFormPropertyMap;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;
}
