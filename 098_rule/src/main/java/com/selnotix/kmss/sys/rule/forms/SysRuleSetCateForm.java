/*
 * Holds a rule-set category's fields as strings for the web layer and maps them back onto
 * SysRuleSetCate. getToModelPropertyMap adds three conversions on top of the base ones. fdParentId
 * becomes the parent category, and the id strings in authReaderIds and authEditorIds become lists
 * of SysOrgElement for authReaders and authEditors. reset clears every field before the base
 * reset.
 */
package com.selnotix.kmss.sys.rule.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.rule.model.SysRuleSetCate;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 规则集分类表单。
 */
public class SysRuleSetCateForm extends ExtendForm {

	private String fdName;

	private String fdOrder;

	private String fdParentId;

	private String fdParentName;

	/**
	 * Filled from the model's fdCreator when a category is displayed; this class adds no
	 * conversion for it on the way back.
	 */
	private String fdCreatorId;

	private String fdCreatorName;

	private String fdCreateTime;

	/**
	 * Filled together with authReaderNames from the model's authReaders, using their ids and
	 * names. Only the ids come back through getToModelPropertyMap.
	 */
	private String authReaderIds;

	private String authReaderNames;

	private String authEditorIds;

	private String authEditorNames;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	public String getFdParentName() {
		return fdParentName;
	}

	public void setFdParentName(String fdParentName) {
		this.fdParentName = fdParentName;
	}

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	public String getFdCreatorName() {
		return fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;
	}

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getAuthReaderIds() {
		return authReaderIds;
	}

	public void setAuthReaderIds(String authReaderIds) {
		this.authReaderIds = authReaderIds;
	}

	public String getAuthReaderNames() {
		return authReaderNames;
	}

	public void setAuthReaderNames(String authReaderNames) {
		this.authReaderNames = authReaderNames;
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

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field, including the id and name strings, goes back to null before the base reset.
		fdName = null;
		fdOrder = null;
		fdParentId = null;
		fdParentName = null;
		fdCreatorId = null;
		fdCreatorName = null;
		fdCreateTime = null;
		authReaderIds = null;
		authReaderNames = null;
		authEditorIds = null;
		authEditorNames = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysRuleSetCate.class;
	}

	/**
	 * Built on the first call of getToModelPropertyMap and shared by all instances.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The parent is looked up as another SysRuleSetCate, so categories form a tree through
			// this id.
			toModelPropertyMap.put("fdParentId",
					new FormConvertor_IDToModel("fdParent", SysRuleSetCate.class));
			// The reader ids and the editor ids map onto two separate model lists, authReaders and
			// authEditors.
			toModelPropertyMap.put("authReaderIds",
					new FormConvertor_IDsToModelList("authReaders", SysOrgElement.class));
			toModelPropertyMap.put("authEditorIds",
					new FormConvertor_IDsToModelList("authEditors", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
