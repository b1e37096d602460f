package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmDynamicSubFlow;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubFlowCategory;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of a dynamic sub-flow (LbpmDynamicSubFlow); fdContent carries its node groups as a JSON
 * array.
 */
public class LbpmDynamicSubFlowForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdParamSetContent;

	private String fdDesc;

	private String fdOrder;

	private String fdCategoryId;

	private String fdCategoryName;

	private String docCreatorId;

	private String docCreatorName;

	private String docCreateTime;

	private String docAlterorId;

	private String docAlterorName;

	private String docAlterTime;

	private String authEditorIds;

	private String authEditorNames;

	private String fdIsAvailable;

	private String fdIsModified;

	private String fdContent;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdParamSetContent() {
		return fdParamSetContent;
	}

	public void setFdParamSetContent(String fdParamSetContent) {
		this.fdParamSetContent = fdParamSetContent;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getAuthEditorIds() {
		return authEditorIds;
	}

	public void setAuthEditorIds(String authEditorIds) {
		this.authEditorIds = authEditorIds;
	}

	public String getAuthEditorNames() {
		return authEditorNames;
	}

	public void setAuthEditorNames(String authEditorNames) {
		this.authEditorNames = authEditorNames;
	}

	public String getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public String getFdIsModified() {
		return fdIsModified;
	}

	public void setFdIsModified(String fdIsModified) {
		this.fdIsModified = fdIsModified;
	}

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdParamSetContent = null;
		fdDesc = null;
		fdOrder = null;
		fdCategoryId = null;
		fdCategoryName = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		docAlterorId = null;
		docAlterorName = null;
		docAlterTime = null;
		authEditorIds = null;
		authEditorNames = null;
		fdIsAvailable = null;
		fdIsModified = null;
		fdContent = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		return LbpmDynamicSubFlow.class;
	}

	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			map.addNoConvertProperty("docCreateTime");
			map.addNoConvertProperty("docAlterTime");
			map.put("authEditorIds", new FormConvertor_IDsToModelList("authEditors", SysOrgElement.class));
			map.put("fdCategoryId", new FormConvertor_IDToModel("docCategory", LbpmEmbeddedSubFlowCategory.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
