/*
 * Persistent model of a cashier model configuration: a name, a model class name, a category name
 * and property, a path, and who created and last changed it and when. getFormClass binds it to
 * FsscCashierModelConfigForm. getToFormPropertyMap flattens the two person references into the
 * form's id and name fields, and the opposite mapping is declared in that form.
 */
package com.selnotix.kmss.fssc.cashier.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.cashier.forms.FsscCashierModelConfigForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * FsscCashierModelConfig
 */
public class FsscCashierModelConfig extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as a Date here but as text in the form; the form's map stops that text from
	 * overwriting this value.
	 */
	private Date docAlterTime;

	private SysOrgPerson docAlteror;

	private Date docCreateTime;

	private SysOrgPerson docCreator;

	private String fdCategoryName;

	private String fdCategoryPropertyName;

	private String fdModelName;

	private String fdName;

	private String fdPath;

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	public String getFdCategoryPropertyName() {
		return fdCategoryPropertyName;
	}

	public void setFdCategoryPropertyName(String fdCategoryPropertyName) {
		this.fdCategoryPropertyName = fdCategoryPropertyName;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdPath() {
		return fdPath;
	}

	public void setFdPath(String fdPath) {
		this.fdPath = fdPath;
	}

	@Override
	public Class<FsscCashierModelConfigForm> getFormClass() {
		return FsscCashierModelConfigForm.class;
	}

	/**
	 * Static, shared by every instance, and built on the first call to getToFormPropertyMap.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Copies the parent's entries first so the inherited mappings remain.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each person reference fills two form fields, its fdId and its fdName. Only the id is
			// mapped back by the form.
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
		}
		return toFormPropertyMap;
	}
}
