/*
 * Carries five string request values and maps to no model class, so it only transports input. The
 * five values are fdMainIds, fdNotifyType, fdNotifyPersons, fdNotifyMessage and fdSysUnitEnable.
 */
package com.selnotix.kmss.km.supervise.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmSuperviseUrgeForm extends ExtendForm {

	private String fdMainIds = null;

	public String getFdMainIds() {
		return fdMainIds;
	}

	public void setFdMainIds(String fdMainIds) {
		this.fdMainIds = fdMainIds;
	}

	private String fdNotifyType = null;

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	private String fdNotifyPersons = null;

	public String getFdNotifyPersons() {
		return fdNotifyPersons;
	}

	public void setFdNotifyPersons(String fdNotifyPersons) {
		this.fdNotifyPersons = fdNotifyPersons;
	}

	private String fdNotifyMessage = null;

	private String fdSysUnitEnable;

	public String getFdNotifyMessage() {
		return fdNotifyMessage;
	}

	public void setFdNotifyMessage(String fdNotifyMessage) {
		this.fdNotifyMessage = fdNotifyMessage;
	}

	public String getFdSysUnitEnable() {
		return fdSysUnitEnable;
	}

	public void setFdSysUnitEnable(String fdSysUnitEnable) {
		this.fdSysUnitEnable = fdSysUnitEnable;
	}

	/**
	 * Returns null, so this form names no model type to convert into.
	 */
	public Class getModelClass() {
		return null;
	}

	/**
	 * Nulls all five fields before the superclass reset, so a reused instance carries no values
	 * from an earlier request.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdMainIds = null;
		this.fdNotifyType = null;
		this.fdNotifyPersons = null;
		this.fdNotifyMessage = null;
		this.fdSysUnitEnable = null;
		super.reset(mapping, request);
	}
}
