/*
 * Model of one history period of a template's flow setting, tied to the template it belongs to
 * (fdMain) and the common template it used (fdCommon), with creator and a default flag. Its form
 * map is built once, cached in a static field, and flattens all three references into id and name
 * fields.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmTemplateChangeHistoryForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * One period of a template's flow setting: its type and the common template it referred to, from
 * fdStartDate until fdEndDate (null while it is the current one).
 */
public class LbpmTemplateChangeHistory extends BaseModel {

	private static final long serialVersionUID = 1L;

	private Date fdStartDate;

	private Date fdEndDate;

	/**
	 * An integer type code with no default; its values are not defined in this class.
	 */
	private Integer fdType;

	/**
	 * Starts FALSE, so a period is non-default unless set otherwise.
	 */
	private Boolean fdIsDefault = Boolean.FALSE;

	private SysOrgElement fdCreator;

	private LbpmTemplate fdMain;

	/**
	 * fdMain and fdCommon are both LbpmTemplate references: fdMain is the template the period
	 * belongs to, fdCommon the common template it referred to, and the two may differ.
	 */
	private LbpmTemplate fdCommon;

	public Date getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(Date fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	public Date getFdEndDate() {
		return fdEndDate;
	}

	public void setFdEndDate(Date fdEndDate) {
		this.fdEndDate = fdEndDate;
	}

	public Integer getFdType() {
		return fdType;
	}

	public void setFdType(Integer fdType) {
		this.fdType = fdType;
	}

	public Boolean getFdIsDefault() {
		return fdIsDefault;
	}

	public void setFdIsDefault(Boolean fdIsDefault) {
		this.fdIsDefault = fdIsDefault;
	}

	public SysOrgElement getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}

	public LbpmTemplate getFdMain() {
		return fdMain;
	}

	public void setFdMain(LbpmTemplate fdMain) {
		this.fdMain = fdMain;
	}

	public LbpmTemplate getFdCommon() {
		return fdCommon;
	}

	public void setFdCommon(LbpmTemplate fdCommon) {
		this.fdCommon = fdCommon;
	}

	@Override
	public Class<?> getFormClass() {
		return LbpmTemplateChangeHistoryForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Base mappings are copied first so the six flattened entries below are added on top
			// of them.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");
			// Each reference yields two flat form fields, e.g. fdMainId and fdMainName from
			// fdMain.fdId and fdMain.fdName.
			toFormPropertyMap.put("fdMain.fdId", "fdMainId");
			toFormPropertyMap.put("fdMain.fdName", "fdMainName");
			toFormPropertyMap.put("fdCommon.fdId", "fdCommonId");
			toFormPropertyMap.put("fdCommon.fdName", "fdCommonName");
		}
		return toFormPropertyMap;
	}
}
