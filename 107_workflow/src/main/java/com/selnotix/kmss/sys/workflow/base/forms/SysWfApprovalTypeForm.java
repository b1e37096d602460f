/*
 * Web form for the approval types of workflow audit notes. It holds every submitted field as a
 * string and clears them all in reset. It also tells the framework which model it maps to and how
 * its fields convert into that model. fdModelName and fdKey together scope a type to one module
 * and key, as the workflow jobs test lists types by both. The conversion map is built once and
 * shared by all instances; it adds a creator lookup to the parent's entries.
 */
package com.selnotix.kmss.sys.workflow.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.workflow.base.model.SysWfApprovalType;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 流程审批意见类型: Form
 */
public class SysWfApprovalTypeForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdName = null;

	private String fdOrder = null;

	private String fdProhibitDraftor = null;

	private String fdCreateTime = null;

	private String fdModelName = null;

	private String fdKey = null;

	/**
	 * Converted into the fdCreator model property by the entry at 656; fdCreatorName has no entry
	 * of its own in the map built here.
	 */
	private String fdCreatorId = null;

	private String fdCreatorName = null;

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

	public String getFdProhibitDraftor() {
		return fdProhibitDraftor;
	}

	public void setFdProhibitDraftor(String fdProhibitDraftor) {
		this.fdProhibitDraftor = fdProhibitDraftor;
	}

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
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

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field is cleared before super.reset, so a form instance that is reused carries no
		// values from one request into the next.
		fdName = null;
		fdOrder = null;
		fdProhibitDraftor = null;
		fdCreateTime = null;
		fdModelName = null;
		fdKey = null;
		fdCreatorId = null;
		fdCreatorName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		return SysWfApprovalType.class;
	}

	/**
	 * Static, so every instance of the form shares one map, built on the first call.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Starts from the parent's mappings so the shared ExtendForm conversions still apply,
			// then adds the creator entry.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdCreatorId holds an id; the convertor loads the SysOrgElement with that id and sets
			// it as fdCreator, instead of copying the string.
			toModelPropertyMap.put("fdCreatorId", new FormConvertor_IDToModel(
					"fdCreator", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
