/*
 * Binds the request values of an LbpmPressLog record as strings: creation time, process, history
 * workitem, action key and node, plus the ids and names of the creator and of the pressed element.
 * Reset clears all nine fields before the parent reset. getModelClass returns a typed
 * Class<LbpmPressLog>. The property map is built lazily into a static field and adds two id
 * converters, both for SysOrgElement, on top of the inherited entries.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPressLog;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmPressLogForm extends ExtendForm {

	private String docCreateTime;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	private String fdProcessId;

	public String getFdProcessId() {
		return fdProcessId;
	}

	public void setFdProcessId(String fdProcessId) {
		this.fdProcessId = fdProcessId;
	}

	private String fdHistoryWorkitemId;

	public String getFdHistoryWorkitemId() {
		return fdHistoryWorkitemId;
	}

	public void setFdHistoryWorkitemId(String fdHistoryWorkitemId) {
		this.fdHistoryWorkitemId = fdHistoryWorkitemId;
	}

	private String fdActionKey;

	public String getFdActionKey() {
		return fdActionKey;
	}

	public void setFdActionKey(String fdActionKey) {
		this.fdActionKey = fdActionKey;
	}

	private String fdNodeId;

	public String getFdNodeId() {
		return fdNodeId;
	}

	public void setFdNodeId(String fdNodeId) {
		this.fdNodeId = fdNodeId;
	}

	private String docCreatorId;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	private String docCreatorName;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	private String fdPressedId;

	public String getFdPressedId() {
		return fdPressedId;
	}

	public void setFdPressedId(String fdPressedId) {
		this.fdPressedId = fdPressedId;
	}

	private String fdPressedName;

	public String getFdPressedName() {
		return fdPressedName;
	}

	public void setFdPressedName(String fdPressedName) {
		this.fdPressedName = fdPressedName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docCreateTime = null;
		fdProcessId = null;
		fdHistoryWorkitemId = null;
		fdActionKey = null;
		fdNodeId = null;
		docCreatorId = null;
		docCreatorName = null;
		fdPressedId = null;
		fdPressedName = null;
		super.reset(mapping, request);
	}

	/**
	 * Shared by all instances of the form; it stays null until the first getToModelPropertyMap
	 * call fills it.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public Class<LbpmPressLog> getModelClass() {
		return LbpmPressLog.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Filled only on the first call. Later calls return the same map: the inherited entries
		// plus the two added below.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			// docCreatorId feeds the model property docCreator, and fdPressedId feeds fdPressed.
			// No entry is added here for docCreatorName or fdPressedName.
			toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator",
							SysOrgElement.class));

			toModelPropertyMap.put("fdPressedId",
					new FormConvertor_IDToModel("fdPressed",
							SysOrgElement.class));

		}
		return toModelPropertyMap;
	}

}
