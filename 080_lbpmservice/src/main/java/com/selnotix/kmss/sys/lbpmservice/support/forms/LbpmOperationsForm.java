/*
 * Holds one operation row as strings, names LbpmOperations as its model, and links the row to its
 * LbpmOperMain through fdOperatorId in a lazily built static converter table. compareTo orders
 * rows by fdOrder read as an integer, which lets a list of these forms be sorted by position.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmOperMain;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmOperations;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmOperationsForm extends ExtendForm implements Comparable<LbpmOperationsForm>{

	private static final long serialVersionUID = -5832663837418367467L;

	private String fdOperName = null;

	public String getFdOperName() {
		return fdOperName;
	}

	public void setFdOperName(String fdOperName) {
		this.fdOperName = fdOperName;
	}

	private String fdOperType = null;

	public String getFdOperType() {
		return fdOperType;
	}

	public void setFdOperType(String fdOperType) {
		this.fdOperType = fdOperType;
	}

	/**
	 * Stored as text but read as a decimal integer by compareTo, so it needs to hold digits only.
	 */
	private String fdOrder = null;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	private String fdHandlerType = null;

	public String getFdHandlerType() {
		return fdHandlerType;
	}

	public void setFdHandlerType(String fdHandlerType) {
		this.fdHandlerType = fdHandlerType;
	}

	private String fdOperatorId = null;

	public String getFdOperatorId() {
		return fdOperatorId;
	}

	public void setFdOperatorId(String fdOperatorId) {
		this.fdOperatorId = fdOperatorId;
	}

	private String fdOperatorName = null;

	public String getFdOperatorName() {
		return fdOperatorName;
	}

	public void setFdOperatorName(String fdOperatorName) {
		this.fdOperatorName = fdOperatorName;
	}

	private String fdLangJson;

	public String getFdLangJson() {
		return fdLangJson;
	}

	public void setFdLangJson(String fdLangJson) {
		this.fdLangJson = fdLangJson;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdOperName = null;
		fdOperType = null;
		fdOrder = null;
		fdHandlerType = null;
		fdOperatorId = null;
		fdOperatorName = null;
		fdLangJson = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		return LbpmOperations.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Ties fdOperatorId to the fdOperator property with LbpmOperMain as its class,
			// matching the fdOperator name LbpmOperMainForm passes for its row list.
			toModelPropertyMap.put("fdOperatorId",
					new FormConvertor_IDToModel("fdOperator", LbpmOperMain.class));
		}
		return toModelPropertyMap;
	}

	@Override
	public int compareTo(LbpmOperationsForm form) {
		// A missing order counts as 0, so rows without one sort level with any row whose order is
		// "0".
		int currentVal = 0;
		if (this.getFdOrder() != null) {
			// Integer.parseInt throws NumberFormatException for text such as "" or "a1", so a
			// non-numeric order fails the comparison and any sort that uses it.
			currentVal = Integer.parseInt(this.getFdOrder());
		}
		int compareVal = 0;
		if (form.getFdOrder() != null) {
			compareVal = Integer.parseInt(form.getFdOrder());
		}
		// Numeric rather than text order: for "3" against "10" this returns 3 - 10 = -7, so 3
		// sorts first, where plain string comparison would put "10" first.
		return currentVal - compareVal;
	}
}
