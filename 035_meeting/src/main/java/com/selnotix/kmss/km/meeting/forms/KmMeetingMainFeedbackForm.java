/*
 * Carries one feedback entry on a meeting to and from the KmMeetingMainFeedback model: an
 * operation type, a reason, the parent meeting id and name, and the creator and creation time.
 * getToModelPropertyMap takes the parent's entries and adds one converter, which loads
 * docCreatorId as a SysOrgPerson into docCreator. The result is kept in a static field after the
 * first build. reset nulls all seven fields and then calls the parent's reset.
 */
package com.selnotix.kmss.km.meeting.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.meeting.model.KmMeetingMainFeedback;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmMeetingMainFeedbackForm extends ExtendForm {
	//操作类型
	private String fdOperateType = null;
	//理由
	private String fdReason = null;
	//会议主文档ID
	private String fdMainId = null;
	/**
	 * Display name of the parent meeting; no converter is added for it here.
	 */
	private String fdMainName = null;
	//创建时间
	private String docCreateTime = null;
	//创建人ID
	private String docCreatorId = null;
	/**
	 * Volatile, so a map assigned by one thread is seen in full by the others. Two threads on the
	 * first call may each build a map, and the later write wins; both maps hold the same entries.
	 */
	private static volatile FormToModelPropertyMap formToModelPropertyMap;
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if(formToModelPropertyMap==null){
			// Filled in a local variable and assigned only when complete, so no caller ever reads
			// a half-filled map.
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			map.put("docCreatorId",new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			formToModelPropertyMap = map;
		}
		return formToModelPropertyMap;
	}

	public String getFdOperateType() {
		return fdOperateType;
	}

	public void setFdOperateType(String fdOperateType) {
		this.fdOperateType = fdOperateType;
	}

	public String getFdReason() {
		return fdReason;
	}

	public void setFdReason(String fdReason) {
		this.fdReason = fdReason;
	}

	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}
	
	//创建人
	private String docCreatorName = null;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdOperateType = null;
		fdReason = null;
		fdMainId = null;
		fdMainName = null;
		docCreateTime = null;
		docCreatorId = null;
		docCreatorName = null;
		super.reset(mapping,request);
	}

	/**
	 * Names the model class that this form is converted to and filled from.
	 */
	public Class getModelClass() {
		return KmMeetingMainFeedback.class;
	}

	/**
	 * 创建人
	 */
	public String getDocCreatorName() {
		return docCreatorName;
	}

	/**
	 * 创建人
	 */
	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getFdMainName() {
		return fdMainName;
	}

	public void setFdMainName(String fdMainName) {
		this.fdMainName = fdMainName;
	}
	
}
