/*
 * Holds two String fields for an FsscCtripAppkeyType record and clears both in reset before the
 * base reset runs. Its property map is built once into a static field, from the inherited entries
 * alone.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripAppkeyType;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripAppkeyTypeForm extends ExtendForm {
	
	private static FormToModelPropertyMap toModelPropertyMap;
	
	//应用类型
	private String fdAppType;
	
	//是否开通预算控制
	private String fdIsOpenBudgetControl;
	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdAppType = null;
		fdIsOpenBudgetControl = null;
		super.reset(mapping, request);
	}

	public Class<FsscCtripAppkeyType> getModelClass() {
		return FsscCtripAppkeyType.class;
	}
	
	/**
	 * Adds nothing beyond the inherited entries, so neither field here has a converter of its own.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}

	public String getFdAppType() {
		return fdAppType;
	}

	public void setFdAppType(String fdAppType) {
		this.fdAppType = fdAppType;
	}

	/**
	 * The budget-control flag is a String, not a boolean; nothing in this class parses it.
	 */
	public String getFdIsOpenBudgetControl() {
		return fdIsOpenBudgetControl;
	}

	public void setFdIsOpenBudgetControl(String fdIsOpenBudgetControl) {
		this.fdIsOpenBudgetControl = fdIsOpenBudgetControl;
	}

}
