/*
 * Holds an operation set with its name, node type and flags as strings, plus four lists of
 * LbpmOperationsForm rows for operations, drafter operations, handler operations and
 * history-handler operations. reset replaces each list with a new empty one. The lazily built
 * static converter table registers a list converter only from fdOperationForms to the model's
 * fdOperations; the other three lists get no entry there. Each row links back through
 * fdOperatorId, which LbpmOperationsForm ties to LbpmOperMain.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmOperMain;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmOperMainForm extends ExtendForm {

	private static final long serialVersionUID = 412946682450223488L;

	private String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	private String fdNodeType = null;

	public String getFdNodeType() {
		return fdNodeType;
	}

	public void setFdNodeType(String fdNodeType) {
		this.fdNodeType = fdNodeType;
	}

	private String fdIsDefault = null;

	public String getFdIsDefault() {
		return fdIsDefault;
	}

	public void setFdIsDefault(String fdIsDefault) {
		this.fdIsDefault = fdIsDefault;
	}

	private String fdIsDeleted = null;

	public String getFdIsDeleted() {
		return fdIsDeleted;
	}

	public void setFdIsDeleted(String fdIsDeleted) {
		this.fdIsDeleted = fdIsDeleted;
	}

	/**
	 * Each list is created up front with LbpmOperationsForm as its element class, so the getters
	 * do not return null unless a setter passes null.
	 */
	private AutoArrayList fdOperationForms = new AutoArrayList(
			LbpmOperationsForm.class);

	public AutoArrayList getFdOperationForms() {
		return fdOperationForms;
	}

	public void setFdOperationForms(AutoArrayList fdOperationForms) {
		this.fdOperationForms = fdOperationForms;
	}

	private AutoArrayList drafterOperations = new AutoArrayList(
			LbpmOperationsForm.class);

	public AutoArrayList getDrafterOperations() {
		return drafterOperations;
	}

	public void setDrafterOperations(AutoArrayList drafterOperations) {
		this.drafterOperations = drafterOperations;
	}

	private AutoArrayList handlerOperations = new AutoArrayList(LbpmOperationsForm.class);

	public AutoArrayList getHandlerOperations() {
		return handlerOperations;
	}

	public void setHandlerOperations(AutoArrayList handlerOperations) {
		this.handlerOperations = handlerOperations;
	}

	private AutoArrayList historyhandlerOperations = new AutoArrayList(
			LbpmOperationsForm.class);

	/**
	 * Kept as a raw JSON string; this form does not parse it.
	 */
	private String fdLangJson;

	public AutoArrayList getHistoryhandlerOperations() {
		return historyhandlerOperations;
	}

	public void setHistoryhandlerOperations(
			AutoArrayList historyhandlerOperations) {
		this.historyhandlerOperations = historyhandlerOperations;
	}

	public String getFdLangJson() {
		return fdLangJson;
	}

	public void setFdLangJson(String fdLangJson) {
		this.fdLangJson = fdLangJson;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdNodeType = null;
		fdIsDefault = null;
		fdLangJson = null;
		// New list objects are assigned instead of clearing the old ones, so any list obtained
		// from a getter before reset keeps its contents.
		fdOperationForms = new AutoArrayList(LbpmOperationsForm.class);
		drafterOperations = new AutoArrayList(LbpmOperationsForm.class);
		handlerOperations = new AutoArrayList(LbpmOperationsForm.class);
		historyhandlerOperations = new AutoArrayList(LbpmOperationsForm.class);
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		return LbpmOperMain.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built once on first use and then shared by all instances.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The second argument, fdOperator, is the same property name LbpmOperationsForm maps
			// its fdOperatorId to, tying each row back to this operation set.
			toModelPropertyMap.put("fdOperationForms",
					new FormConvertor_FormListToModelList(
							"fdOperations", "fdOperator"));
		}
		return toModelPropertyMap;
	}

}
