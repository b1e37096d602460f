/*
 * Carries an SMS message between web requests and the SysSmsMain model as strings: content, notify
 * type, creator, status, recipients and mobile numbers. reset clears the per-request fields and
 * pre-fills the creator name and fdMobileNoS from the user returned by UserUtil.getUser().
 * getToModelPropertyMap extends the inherited mapping so the creator id and recipient id strings
 * are turned into SysOrgPerson references when the form is copied into the model; the map is built
 * once and shared by every instance.
 */
package com.selnotix.kmss.sys.sms.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.sms.model.SysSmsMain;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysSmsMainForm extends ExtendForm {
	private String docContent = null;

	private String fdNotifyType = null;

	private String fdCreatorId = null;

	private String fdCreatorName = null;

	private String docCreateTime = null;

	private String docStatus = null;

	/**
	 * Converted by FormConvertor_IDsToModelList into the model's fdRecPersons list;
	 * fdRecPersonNames holds the matching names.
	 */
	private String fdRecPersonIds = null;

	private String fdRecPersonNames = null;
	
	public String fdOutRecPersons;
	
	
	public String getFdOutRecPersons() {
		return fdOutRecPersons;
	}

	public void setFdOutRecPersons(String fdOutRecPersons) {
		this.fdOutRecPersons = fdOutRecPersons;
	}

	private String fdMobileNo = null;
	
	/**
	 * Separate from fdMobileNo; reset fills it with the mobile number of the user from
	 * UserUtil.getUser().
	 */
	private String fdMobileNoS = null;
	
	
	public String getFdMobileNoS() {
		return fdMobileNoS;
	}

	public void setFdMobileNoS(String fdMobileNoS) {
		this.fdMobileNoS = fdMobileNoS;
	}

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public String getFdCreatorId() {
		return this.fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docContent = null;
		fdNotifyType = null;
		fdCreatorId = null;
		// Calls UserUtil.getUser() directly, so if it returned null this line would throw
		// NullPointerException.
		fdCreatorName = UserUtil.getUser().getFdName();
		fdMobileNoS=UserUtil.getUser().getFdMobileNo();
		docCreateTime = null;
		docStatus = null;

		this.fdRecPersonIds = null;
		this.fdRecPersonNames = null;

		// The inherited reset runs after this form's own fields are set.
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return SysSmsMain.class;
	}

	public String getFdCreatorName() {
		return fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;
	}

	public String getFdRecPersonIds() {
		return fdRecPersonIds;
	}

	public void setFdRecPersonIds(String fdRecPersonIds) {
		this.fdRecPersonIds = fdRecPersonIds;
	}

	public String getFdRecPersonNames() {
		return fdRecPersonNames;
	}

	public void setFdRecPersonNames(String fdRecPersonNames) {
		this.fdRecPersonNames = fdRecPersonNames;
	}

	/**
	 * Static, so one map serves all instances of this form once it has been built.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			// The map is filled in a local variable and only assigned at the end, so a thread
			// reading the volatile field never sees it half built.
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Inherited entries go in first, so the two puts below add to or replace them.
			map.putAll(super.getToModelPropertyMap());

			// The form's fdCreatorId feeds the model property fdCreator, converted to a
			// SysOrgPerson.
			map.put("fdCreatorId",
					new FormConvertor_IDToModel("fdCreator",
							SysOrgPerson.class));
			// The recipient id string becomes the model's fdRecPersons list of SysOrgPerson.
			map.put("fdRecPersonIds",
					new FormConvertor_IDsToModelList("fdRecPersons",
							SysOrgPerson.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	public String getFdMobileNo() {
		return fdMobileNo;
	}

	public void setFdMobileNo(String fdMobileNo) {
		this.fdMobileNo = fdMobileNo;
	}

}
