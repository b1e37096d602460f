/*
 * Form for a usage entry, made of content text, language JSON, a system flag and an append flag,
 * bound to LbpmUsage. The shared property map is built on first use from the parent's entries plus
 * one ID converter that maps fdCreatorId to a SysOrgElement in fdCreator. Two fields start with
 * defaults, fdIsSysSetup as "false" and fdIsAppend as "true", but reset sets them to null along
 * with the other fields.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmUsage;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmUsageForm extends ExtendForm {

	private static final long serialVersionUID = -2512603741545750232L;
	
	//使用内容
	private String fdUsageContent = null;
	
	public String getFdUsageContent() {
		return fdUsageContent;
	}
	
	public void setFdUsageContent(String fdUsageContent) {
		this.fdUsageContent = fdUsageContent;
	}
	
	//是否系统模板
	private String fdIsSysSetup = "false";
	
	public String getFdIsSysSetup() {
		return fdIsSysSetup;
	}
	
	public void setFdIsSysSetup(String fdIsSysSetup) {
		this.fdIsSysSetup = fdIsSysSetup;
	}
	
	//创建时间
	private String fdCreateTime = null;
	
	public String getFdCreateTime() {
		return fdCreateTime;
	}
	
	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}
	
	//创建者ID
	private String fdCreatorId = null;
	
	public String getFdCreatorId() {
		return fdCreatorId;
	}
	
	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}
	
	//创建者
	private String fdCreatorName = null;
	
	public String getFdCreatorName() {
		return fdCreatorName;		
	}
	
	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;		
	}

	//是否追加
	private String fdIsAppend = "true";
	
	public String getFdIsAppend() {
		return fdIsAppend;		
	}
	
	public void setFdIsAppend(String fdIsAppend) {
		this.fdIsAppend = fdIsAppend;		
	}
	
	/**
	 * Kept as raw JSON text; nothing in this form parses or checks it.
	 */
	private String fdLangJson;

	public String getFdLangJson() {
		return fdLangJson;
	}

	public void setFdLangJson(String fdLangJson) {
		this.fdLangJson = fdLangJson;
	}
		
	/**
	 * Nulls all seven fields, including the two that start with defaults, and then calls the
	 * parent's reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdUsageContent = null;
		fdIsSysSetup = null;
		fdCreateTime = null;
		fdCreatorId = null;
		fdCreatorName = null;
		fdIsAppend = null; 
		fdLangJson = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		return LbpmUsage.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The first call copies the parent's entries and then adds the creator converter; later
		// calls return the cached map.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			toModelPropertyMap.put("fdCreatorId", new FormConvertor_IDToModel("fdCreator", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}

}
