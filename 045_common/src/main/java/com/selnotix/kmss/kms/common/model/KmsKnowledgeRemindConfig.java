/*
 * Holds one reminder rule for knowledge documents as a persisted model. It stores string settings
 * for the module, document and source statuses, reminder type, category, lead time with its unit,
 * recipients and upload target, plus a list of reminder templates. Conversion to the form goes
 * through getFormClass and a static property map built on first use. In that map the template list
 * is flattened into id and name strings.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.common.forms.KmsKnowledgeRemindConfigForm;

import java.util.ArrayList;
import java.util.List;

public class KmsKnowledgeRemindConfig extends BaseModel {
	private static final long serialVersionUID = 1L;

	// 创建模块
	private String fdModuleKey;

	public String getFdModuleKey() {
		return fdModuleKey;
	}

	public void setFdModuleKey(String fdModuleKey) {
		this.fdModuleKey = fdModuleKey;
	}

	// 知识文档状态
	private String fdRemindStatus;

	public String getFdRemindStatus() {
		return fdRemindStatus;
	}

	public void setFdRemindStatus(String fdRemindStatus) {
		this.fdRemindStatus = fdRemindStatus;
	}

	// 提醒类型
	private String fdRemindType;

	public String getFdRemindType() {
		return fdRemindType;
	}

	public void setFdRemindType(String fdRemindType) {
		this.fdRemindType = fdRemindType;
	}

	// 知识目录
	private String fdNoteCategory;

	public String getFdNoteCategory() {
		return fdNoteCategory;
	}

	public void setFdNoteCategory(String fdNoteCategory) {
		this.fdNoteCategory = fdNoteCategory;
	}

	// 来源模块状态
	private String fdNoteStatus;

	public String getFdNoteStatus() {
		return fdNoteStatus;
	}

	public void setFdNoteStatus(String fdNoteStatus) {
		this.fdNoteStatus = fdNoteStatus;
	}

	// 提前
	private String fdBeforeTime;

	/**
	 * The lead time is kept as text and is read together with fdTimeUnit. Nothing in this class
	 * parses it, so any numeric check must happen where it is used.
	 */
	public String getFdBeforeTime() {
		return fdBeforeTime;
	}

	public void setFdBeforeTime(String fdBeforeTime) {
		this.fdBeforeTime = fdBeforeTime;
	}

	// 提前时间单位
	private String fdTimeUnit;

	public String getFdTimeUnit() {
		return fdTimeUnit;
	}

	public void setFdTimeUnit(String fdTimeUnit) {
		this.fdTimeUnit = fdTimeUnit;
	}

	// 提醒对象
	private String fdRemindObject;

	public String getFdRemindObject() {
		return fdRemindObject;
	}

	public void setFdRemindObject(String fdRemindObject) {
		this.fdRemindObject = fdRemindObject;
	}

	// 上传对象
	private String fdNoteType;

	public String getFdNoteType() {
		return fdNoteType;
	}

	public void setFdNoteType(String fdNoteType) {
		this.fdNoteType = fdNoteType;
	}

	// 提醒模板
	private List fdRemindTemplates = new ArrayList();

	public List getFdRemindTemplates() {
		return fdRemindTemplates;
	}

	/**
	 * Stores the list passed in as given. Passing null replaces the empty list created with the
	 * object, and the getter then returns null.
	 */
	public void setFdRemindTemplates(List fdRemindTemplates) {
		this.fdRemindTemplates = fdRemindTemplates;
	}

	@Override
	public Class<KmsKnowledgeRemindConfigForm> getFormClass() {
		return KmsKnowledgeRemindConfigForm.class;
	}

	/**
	 * Static, so one map is shared by every instance of this class. It stays null until the first
	 * call to getToFormPropertyMap builds it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap = null;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// On the first call the map is built from the base mappings plus the template entry. Later
		// calls return the same cached map.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = super.getToFormPropertyMap();
			// The two colon-separated specs pair up by position. Form fdTemplateIds takes each
			// template's fdId, and fdTemplateNames takes each template's fdName, joined into
			// strings by the list-to-string converter.
			toFormPropertyMap.put("fdRemindTemplates",
					new ModelConvertor_ModelListToString(
							"fdTemplateIds:fdTemplateNames",
							"fdId:fdName"));
		}
		return toFormPropertyMap;
	}
}
