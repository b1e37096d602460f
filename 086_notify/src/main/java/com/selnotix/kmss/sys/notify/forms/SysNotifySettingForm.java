/*
 * Web form for a notification setting that holds the notify type, subject and content templates,
 * replacement text, and target ids and names as strings. It binds to SysNotifySetting. The
 * framework resets it between requests, fills it through the setters, and converts it using the
 * lazily built static map. In that map the only special rule turns the target id string into
 * organisation elements.
 */
package com.selnotix.kmss.sys.notify.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.notify.model.SysNotifySetting;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 通知设置 Form
 * 
 */
public class SysNotifySettingForm extends ExtendForm {
	
	/**
	 * 替换文本
	 */
	private String fdReplaceText;
	public String getFdReplaceText() {
		return fdReplaceText;
	}
	public void setFdReplaceText(String fdReplaceText) {
		this.fdReplaceText = fdReplaceText;
	}
	/**
	 * 待办类型
	 */
	private String fdNotifyType = null;
	
	public String getFdNotifyType() {
		return this.fdNotifyType;
	}
	
	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}
	
	/**
	 * 标题模板
	 */
	private String fdSubject = null;
	
	public String getFdSubject() {
		return this.fdSubject;
	}
	
	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}
	
	/**
	 * 内容模板
	 */
	private String fdContent = null;
	
	public String getFdContent() {
		return this.fdContent;
	}
	
	
	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}
	
	/**
	 * 通知对象ID
	 */
	private String fdNotifyTargetIds;
	
	public String getFdNotifyTargetIds() {
		return this.fdNotifyTargetIds;
	}
	
	public void setFdNotifyTargetIds(String fdNotifyTargetIds) {
		this.fdNotifyTargetIds = fdNotifyTargetIds;
	}
	
	/**
	 * 通知对象
	 */
	private String fdNotifyTargetNames;
	
	public String getFdNotifyTargetNames() {
		return this.fdNotifyTargetNames;
	}
	
	public void setFdNotifyTargetNames(String fdNotifyTargetNames) {
		this.fdNotifyTargetNames = fdNotifyTargetNames;
	}
	
	/**
	 * fdReplaceText is not cleared here, while the other five fields are. The parent's reset is
	 * called last.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdNotifyType = null;
		this.fdSubject = null;
		this.fdContent = null;
		this.fdNotifyTargetIds = null;
		this.fdNotifyTargetNames = null;
		super.reset(mapping, request);
	}	
	
	@Override
	public Class getModelClass() {
		// Names the model class that conversion builds and reads for this form.
		return SysNotifySetting.class;
	}	
	
	/**
	 * Because the field is volatile, the map is seen only after it has been fully filled on
	 * another thread.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap = null;
	
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is filled locally and then assigned. If two threads race on the first call, each
		// builds an identical map and the later write wins.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			// Maps the fdNotifyTargetIds string to a list of SysOrgElement in the model's
			// notifyTargets property. fdNotifyTargetNames has no entry.
			toModelPropertyMap.put("fdNotifyTargetIds",
					new FormConvertor_IDsToModelList("notifyTargets", SysOrgElement.class));
			SysNotifySettingForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
	}
}
