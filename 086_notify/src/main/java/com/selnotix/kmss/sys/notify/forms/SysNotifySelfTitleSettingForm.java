/*
 * Form bean for a custom message title setting: key, message, bundle, language titles and creator
 * data, all held as strings. `reset` clears all seven fields before the base reset. The cached
 * property map adds one conversion on top of the base mappings: the posted creator id becomes the
 * model's docCreator as a SysOrgPerson. The model class is SysNotifySelfTitleSetting.
 */
package com.selnotix.kmss.sys.notify.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.notify.model.SysNotifySelfTitleSetting;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 自定义消息标题设置表单。
 */
public class SysNotifySelfTitleSettingForm extends ExtendForm {

	private String fdKey;

	private String fdMessage;

	private String fdBundle;

	/**
	 * The titles for every language are held as one string.
	 */
	private String fdLangTitles;

	/**
	 * The only field with its own conversion, turned into docCreator by the property map.
	 */
	private String docCreatorId;

	private String docCreatorName;

	private String docCreateTime;

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdMessage() {
		return fdMessage;
	}

	public void setFdMessage(String fdMessage) {
		this.fdMessage = fdMessage;
	}

	public String getFdBundle() {
		return fdBundle;
	}

	public void setFdBundle(String fdBundle) {
		this.fdBundle = fdBundle;
	}

	public String getFdLangTitles() {
		return fdLangTitles;
	}

	public void setFdLangTitles(String fdLangTitles) {
		this.fdLangTitles = fdLangTitles;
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

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clears every field so values from a previous request do not carry into a reused form.
		fdKey = null;
		fdMessage = null;
		fdBundle = null;
		fdLangTitles = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysNotifySelfTitleSetting.class;
	}

	/**
	 * Built lazily and shared by all instances; volatile makes the finished map visible to other
	 * threads.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			// The map is filled locally and assigned only when complete, so no thread sees it
			// half-built.
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			// Binds docCreatorId to the model's docCreator property, typed SysOrgPerson.
			map.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
