/*
 * Binds a node group of a dynamic sub-flow as strings, with LbpmDynamicSubFlow as its model class
 * and a lazily built static converter table that adds one entry, docDynamicId, on top of the
 * inherited entries. docDynamicId is tied to the same class the form itself maps to. reset
 * restores fdIsModified and the two editor fields itself, then delegates to ExtendForm.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmDynamicSubFlow;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmDynamicSubFlowNodeGroupForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String docDynamicId = null;

	private String docDynamicName = null;

	private String nodeGroupName = null;

	private String fdRefId = null;

	private String nodeGroupAlias = null;

	/**
	 * Flags such as this one and fdIsModified are stored as strings, not booleans.
	 */
	private String isDynamicCreateBranch = null;

	private String status = null;

	private String fdParamContent = null;

	public String getFdParamContent() {
		return fdParamContent;
	}

	public void setFdParamContent(String fdParamContent) {
		this.fdParamContent = fdParamContent;
	}

	protected String authEditorIds = null;

	public String getAuthEditorIds() {
		return authEditorIds;
	}

	public void setAuthEditorIds(String authEditorIds) {
		this.authEditorIds = authEditorIds;
	}

	protected String authEditorNames = null;

	public String getAuthEditorNames() {
		return authEditorNames;
	}

	public void setAuthEditorNames(String authEditorNames) {
		this.authEditorNames = authEditorNames;
	}

	/**
	 * reset sets this to the string "false" rather than null, so it reads "false" until a new
	 * value is bound.
	 */
	private String fdIsModified;
	public String getDocDynamicId() {
		return docDynamicId;
	}

	public void setDocDynamicId(String docDynamicId) {
		this.docDynamicId = docDynamicId;
	}

	public String getDocDynamicName() {
		return docDynamicName;
	}

	public void setDocDynamicName(String docDynamicName) {
		this.docDynamicName = docDynamicName;
	}

	public String getNodeGroupName() {
		return nodeGroupName;
	}

	public void setNodeGroupName(String nodeGroupName) {
		this.nodeGroupName = nodeGroupName;
	}

	public String getFdRefId() {
		return fdRefId;
	}

	public void setFdRefId(String fdRefId) {
		this.fdRefId = fdRefId;
	}

	public String getNodeGroupAlias() {
		return nodeGroupAlias;
	}

	public void setNodeGroupAlias(String nodeGroupAlias) {
		this.nodeGroupAlias = nodeGroupAlias;
	}

	public String getIsDynamicCreateBranch() {
		return isDynamicCreateBranch;
	}

	public void setIsDynamicCreateBranch(String isDynamicCreateBranch) {
		this.isDynamicCreateBranch = isDynamicCreateBranch;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFdIsModified() {
		return fdIsModified;
	}

	public void setFdIsModified(String fdIsModified) {
		this.fdIsModified = fdIsModified;
	}

	/**
	 * Declares the narrower return type Class<LbpmDynamicSubFlow>, which Java allows as a
	 * covariant override of Class<?>.
	 */
	@Override
	public Class<LbpmDynamicSubFlow> getModelClass() {
		return LbpmDynamicSubFlow.class;
	}

	/**
	 * Built on the first call to getToModelPropertyMap and then shared by every instance of this
	 * form.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Ties docDynamicId to the docDynamic property, with LbpmDynamicSubFlow as the class
			// for that ID.
			toModelPropertyMap.put("docDynamicId",
					new FormConvertor_IDToModel("docDynamic", LbpmDynamicSubFlow.class));
		}
		return toModelPropertyMap;

	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Editor IDs and names are cleared together so the two strings cannot stay out of step
		// across a reset.
		this.fdIsModified = "false";
		this.authEditorIds = null;
		this.authEditorNames = null;
		super.reset(mapping, request);
	}
}
