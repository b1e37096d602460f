/*
 * Model with an app-type string and a budget-control flag, paired with FsscCtripAppkeyTypeForm;
 * its model-to-form map is a statically cached copy of the inherited entries with nothing added.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripAppkeyTypeForm;

/**
 * FsscCtripAppkeyType
 */
public class FsscCtripAppkeyType extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdAppType;

	/**
	 * A Boolean wrapper, so it can be null as well as true or false; unboxing a null value throws
	 * NullPointerException.
	 */
	private Boolean fdIsOpenBudgetControl;

	public String getFdAppType() {
		return fdAppType;
	}

	public void setFdAppType(String fdAppType) {
		this.fdAppType = fdAppType;
	}

	public Boolean getFdIsOpenBudgetControl() {
		return fdIsOpenBudgetControl;
	}

	public void setFdIsOpenBudgetControl(Boolean fdIsOpenBudgetControl) {
		this.fdIsOpenBudgetControl = fdIsOpenBudgetControl;
	}

	@Override
	public Class<FsscCtripAppkeyTypeForm> getFormClass() {
		return FsscCtripAppkeyTypeForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
}
