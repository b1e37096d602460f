/*
 * Form bean for a task evaluation, holding the creator, creation time, approval option, target
 * task, real finish date and content as strings, plus a client type and a nested task form.
 * getModelClass binds it to SysTaskEvaluate. getToModelPropertyMap tells the conversion which id
 * fields map to organisation, task and approval objects, and reset clears per-request values
 * before the base reset.
 */
package com.selnotix.kmss.sys.task.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.model.SysTaskApprove;
import com.selnotix.kmss.sys.task.model.SysTaskEvaluate;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysTaskEvaluateForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String docCreatorId = null;

	private String docCreatorName = null;

	private String docCreateTime = null;

	private String fdApproveId = null;
	
	private String fdApproveName = null;
	
	private String fdTaskId = null;

	private String fdTaskName = null;

	/**
	 * The nested task form has no entry in the model property map, and reset does not clear it.
	 */
	private SysTaskMainForm sysTaskMainForm = null;

	private String fdRealFinishDateTime = null;

	private String docContent = null;

	private Integer clientType = null;

	public Integer getClientType() {
		return clientType;
	}

	public void setClientType(Integer clientType) {
		this.clientType = clientType;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdApproveId() {
		return fdApproveId;
	}

	public void setFdApproveId(String fdApproveId) {
		this.fdApproveId = fdApproveId;
	}

	public String getFdTaskId() {
		return fdTaskId;
	}

	public void setFdTaskId(String fdTaskId) {
		this.fdTaskId = fdTaskId;
	}
	
	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	public SysTaskMainForm getSysTaskMainForm() {
		return sysTaskMainForm;
	}

	public void setSysTaskMainForm(SysTaskMainForm sysTaskMainForm) {
		this.sysTaskMainForm = sysTaskMainForm;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getFdApproveName() {
		return fdApproveName;
	}

	public void setFdApproveName(String fdApproveName) {
		this.fdApproveName = fdApproveName;
	}

	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Only creator id, create time, approval id, task id and name, content and finish date are
		// cleared. docCreatorName, fdApproveName, clientType and sysTaskMainForm keep whatever was
		// set before.
		docCreatorId = null;
		docCreateTime = null;
		fdApproveId = null;
		fdTaskId = null;
		fdTaskName = null;
		docContent = null;
		fdRealFinishDateTime = null;
		super.reset(mapping, request);
	}

	@Override
    public Class getModelClass() {
		return SysTaskEvaluate.class;
	}

	public String getFdRealFinishDateTime() {
		return fdRealFinishDateTime;
	}

	public void setFdRealFinishDateTime(String fdRealFinishDateTime) {
		this.fdRealFinishDateTime = fdRealFinishDateTime;
	}

	public String getFdTaskName() {
		return fdTaskName;
	}

	public void setFdTaskName(String fdTaskName) {
		this.fdTaskName = fdTaskName;
	}
	
	/**
	 * Built on first call and shared by every instance of this form. volatile makes the assigned
	 * map visible to other threads once set.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap = null;

	@Override
    public FormToModelPropertyMap getToModelPropertyMap() {
		// If two threads get here together, each builds its own map with the same entries. The
		// last assignment stays, so callers see an equal map either way.
		if(toModelPropertyMap==null){
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Each id field is paired with the model property and class its converter targets:
			// fdTaskId with sysTaskMain, docCreatorId with docCreator, and fdApproveId with
			// sysTaskApprove.
			map.put("fdTaskId",new FormConvertor_IDToModel("sysTaskMain",SysTaskMain.class));
			map.put("docCreatorId",new FormConvertor_IDToModel("docCreator",SysOrgElement.class));
			map.put("fdApproveId",new FormConvertor_IDToModel("sysTaskApprove",SysTaskApprove.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
