/*
 * Web form of a number rule. Every field is a string, including ones that are numbers on
 * SysNumberMain, such as fdOrder. reset clears each field before the base class resets.
 * getModelClass links the form to SysNumberMain. The conversion map adds one entry, which turns
 * the reader id string into the model's reader list.
 */
package com.selnotix.kmss.sys.number.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 编号规则表单。
 */
public class SysNumberMainForm extends ExtendForm {

	/**
	 * Rule name, as shown in lists and views.
	 */
	private String fdName;

	/**
	 * Model name of the module the rule belongs to.
	 */
	private String fdModelName;

	/**
	 * Kept as text so any input can be bound; SysNumberJobsTest saves "x" and expects the answer
	 * to name fdOrder.
	 */
	private String fdOrder;

	/**
	 * The rule's JSON content, as posted by the editor.
	 */
	private String fdContent;

	private String fdFlowContent;

	/**
	 * Text form of SysNumberMain's Integer flag, "0" or "1".
	 */
	private String fdDefaultFlag;

	/**
	 * Text form of the template flag, "0" or "1".
	 */
	private String fdTemplateFlag;

	/**
	 * The creator and time fields are filled from the model through SysNumberMain's conversion
	 * map.
	 */
	private String docCreatorId;

	private String docCreatorName;

	private String docCreateTime;

	private String docAlterorId;

	private String docAlterorName;

	private String docAlterTime;

	/**
	 * Reader ids, kept in step with authReaderNames.
	 */
	private String authReaderIds;

	/**
	 * Only the ids have an entry in the to-model map below.
	 */
	private String authReaderNames;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	public String getFdFlowContent() {
		return fdFlowContent;
	}

	public void setFdFlowContent(String fdFlowContent) {
		this.fdFlowContent = fdFlowContent;
	}

	public String getFdDefaultFlag() {
		return fdDefaultFlag;
	}

	public void setFdDefaultFlag(String fdDefaultFlag) {
		this.fdDefaultFlag = fdDefaultFlag;
	}

	public String getFdTemplateFlag() {
		return fdTemplateFlag;
	}

	public void setFdTemplateFlag(String fdTemplateFlag) {
		this.fdTemplateFlag = fdTemplateFlag;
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

	/**
	 * Clears every field, so a form that is bound again starts empty; a field left out here would
	 * keep its old value.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdModelName = null;
		fdOrder = null;
		fdContent = null;
		fdFlowContent = null;
		fdDefaultFlag = null;
		fdTemplateFlag = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		docAlterorId = null;
		docAlterorName = null;
		docAlterTime = null;
		authReaderIds = null;
		authReaderNames = null;
		// The base reset runs last, after this class's fields are cleared.
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		// Ties the form to its model for the form-to-model conversion.
		return SysNumberMain.class;
	}

	/**
	 * Static, so it is built on the first call and then shared by every instance.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built only once; later calls return the same map.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The base mappings are copied first, and the reader entry is added on top of them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Converts authReaderIds into the model's authReaders list of SysOrgElement.
			toModelPropertyMap.put("authReaderIds",
					new FormConvertor_IDsToModelList("authReaders", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
