/*
 * Binds the request values of an LbpmPrivilegeLog record as strings: subject, module and model
 * names, action key, name and info, process name, handler id and name, current department, IP
 * address and URL. It also holds the authorization area id and name, set through the overridden
 * area setters. Reset clears these fields and then calls the parent reset. The static property map
 * is built on first use and adds converters for post ids, handler id and name, and the area id to
 * the inherited entries.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPrivilegeLog;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmPrivilegeLogForm extends ExtendForm implements ISysAuthAreaForm{

	private String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * From here on the fields are protected rather than private. Subclasses and classes in this
	 * package can read and set them directly, bypassing the accessors.
	 */
	protected String fdSubject = null;

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	protected String fdModuleName = null;

	public String getFdModuleName() {
		return fdModuleName;
	}

	public void setFdModuleName(String fdModuleName) {
		this.fdModuleName = fdModuleName;
	}

	protected String fdModelName = null;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	protected String fdActionKey = null;

	public String getFdActionKey() {
		return fdActionKey;
	}

	public void setFdActionKey(String fdActionKey) {
		this.fdActionKey = fdActionKey;
	}

	protected String fdActionName = null;

	public String getFdActionName() {
		return fdActionName;
	}

	public void setFdActionName(String fdActionName) {
		this.fdActionName = fdActionName;
	}

	protected String fdActionInfo = null;

	public String getFdActionInfo() {
		return fdActionInfo;
	}

	public void setFdActionInfo(String fdActionInfo) {
		this.fdActionInfo = fdActionInfo;
	}

	protected String fdCreateTime = null;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	protected String fdProcessName = null;

	public String getFdProcessName() {
		return fdProcessName;
	}

	public void setFdProcessName(String fdProcessName) {
		this.fdProcessName = fdProcessName;
	}

	protected String fdHandlerId = null;

	public String getFdHandlerId() {
		return fdHandlerId;
	}

	public void setFdHandlerId(String fdHandlerId) {
		this.fdHandlerId = fdHandlerId;
	}
	protected String fdHandlerName = null;

	public String getFdHandlerName() {
		return fdHandlerName;
	}

	public void setFdHandlerName(String fdHandlerName) {
		this.fdHandlerName = fdHandlerName;
	}

	protected String fdCurrDept = null;

	public String getFdCurrDept() {
		return fdCurrDept;
	}

	public void setFdCurrDept(String fdCurrDept) {
		this.fdCurrDept = fdCurrDept;
	}

	protected String fdIpAddr = null;

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	protected String fdUrl = null;
	
	public String getFdIpAddr() {
		return fdIpAddr;
	}

	public void setFdIpAddr(String fdIpAddr) {
		this.fdIpAddr = fdIpAddr;
	}

	protected String fdTemplateModelId = null;
	
	protected String fdKey = null;

	/**
	 * Used the same way as the toModelPropertyMap fields of the other forms: one map per class,
	 * created on the first call and then reused.
	 */
	private static FormToModelPropertyMap formToModelPropertyMap;

	@Override
	public Class getModelClass() {
		return LbpmPrivilegeLog.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built only while the static field is still null. Every later call returns that same
		// instance with the entries added here.
		if (formToModelPropertyMap == null) {
			formToModelPropertyMap = new FormToModelPropertyMap();
			formToModelPropertyMap.putAll(super.getToModelPropertyMap());

			// fdPostIds is matched with the list property fdPosts through
			// FormConvertor_IDsToModelList. It is the only multi-id converter in this map; the
			// other entries each use FormConvertor_IDToModel for a single id.
			formToModelPropertyMap.put("fdPostIds",
					new FormConvertor_IDsToModelList("fdPosts", SysOrgElement.class));

			// fdHandlerId is paired with the model property fdHandler, typed as SysOrgElement.
			formToModelPropertyMap.put("fdHandlerId",
					new FormConvertor_IDToModel("fdHandler",
							SysOrgElement.class));


			formToModelPropertyMap.put("fdHandlerName",
					new FormConvertor_IDToModel("fdHandler",LbpmPrivilegeLog.class));

			// authAreaId, the value stored by setAuthAreaId, is paired with the model property
			// authArea of class SysAuthArea.
			formToModelPropertyMap.put("authAreaId",
					new FormConvertor_IDToModel("authArea",
							SysAuthArea.class));
		}

		return formToModelPropertyMap;
	}

	/**
	 * The area id and name are cleared along with the log fields, so a reused instance does not
	 * keep an area from an earlier request.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdSubject = null;
		fdModelName = null;
		fdModuleName = null;
		fdCreateTime = null;

		fdActionKey = null;
		fdActionName = null;
		fdActionInfo = null;

		fdIpAddr = null;

		fdProcessName = null;
		fdHandlerId = null;
		fdHandlerName = null;
		fdCurrDept = null;
		fdUrl = null;
		authAreaId = null;
		authAreaName = null;

		super.reset(mapping, request);
	}

	protected String authAreaId = null;

	public String getAuthAreaId() {
		return authAreaId;
	}

	@Override
	public void setAuthAreaId(String authAreaId) {
		this.authAreaId = authAreaId;
	}

	protected String authAreaName = null;

	public String getAuthAreaName() {
		return authAreaName;
	}

	@Override
	public void setAuthAreaName(String authAreaName) {
		this.authAreaName = authAreaName;
	}
	

}
