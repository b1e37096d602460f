/*
 * Form bean for one knowledge-reminder configuration, with every field held as a string bound from
 * the request. reset nulls all of them before the parent reset runs, and getModelClass ties the
 * form to KmsKnowledgeRemindConfig. getToModelPropertyMap adds the one custom conversion: the
 * template ID string becomes a list of KmsHomeKnowledgeIntro entries on the model. The other
 * fields rely on whatever mapping the parent map supplies.
 */
package com.selnotix.kmss.kms.common.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.common.model.KmsHomeKnowledgeIntro;
import com.selnotix.kmss.kms.common.model.KmsKnowledgeRemindConfig;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 知识提醒配置
 * 
 */
public class KmsKnowledgeRemindConfigForm extends ExtendForm {
	
	private static final long serialVersionUID = 1L;

	// 模块标识
	private String fdModuleKey;

	// 是否发送提醒
	private String fdRemindStatus;

	// 提醒类型
	private String fdRemindType;
	
	private String fdNoteCategory;

	private String fdNoteStatus;

	// 提醒时间
	private String fdBeforeTime;

	// 时间单位
	private String fdTimeUnit;

	// 提醒对象
	private String fdRemindObject;

	// 提醒模板
	private String fdNoteType;

	/**
	 * ID string of the chosen templates; the converter registered in getToModelPropertyMap turns
	 * it into the model's fdRemindTemplates list.
	 */
	private String fdTemplateIds;

	private String fdTemplateNames;

	public String getFdModuleKey() {
		return fdModuleKey;
	}

	public void setFdModuleKey(String fdModuleKey) {
		this.fdModuleKey = fdModuleKey;
	}

	public String getFdRemindStatus() {
		return fdRemindStatus;
	}

	public void setFdRemindStatus(String fdRemindStatus) {
		this.fdRemindStatus = fdRemindStatus;
	}

	public String getFdRemindType() {
		return fdRemindType;
	}

	public void setFdRemindType(String fdRemindType) {
		this.fdRemindType = fdRemindType;
	}

	public String getFdNoteCategory() {
		return fdNoteCategory;
	}

	public void setFdNoteCategory(String fdNoteCategory) {
		this.fdNoteCategory = fdNoteCategory;
	}

	public String getFdNoteStatus() {
		return fdNoteStatus;
	}

	public void setFdNoteStatus(String fdNoteStatus) {
		this.fdNoteStatus = fdNoteStatus;
	}

	public String getFdBeforeTime() {
		return fdBeforeTime;
	}

	public void setFdBeforeTime(String fdBeforeTime) {
		this.fdBeforeTime = fdBeforeTime;
	}

	public String getFdTimeUnit() {
		return fdTimeUnit;
	}

	public void setFdTimeUnit(String fdTimeUnit) {
		this.fdTimeUnit = fdTimeUnit;
	}

	public String getFdRemindObject() {
		return fdRemindObject;
	}

	public void setFdRemindObject(String fdRemindObject) {
		this.fdRemindObject = fdRemindObject;
	}

	public String getFdNoteType() {
		return fdNoteType;
	}

	public void setFdNoteType(String fdNoteType) {
		this.fdNoteType = fdNoteType;
	}

	public String getFdTemplateIds() {
		return fdTemplateIds;
	}

	public void setFdTemplateIds(String fdTemplateIds) {
		this.fdTemplateIds = fdTemplateIds;
	}

	public String getFdTemplateNames() {
		return fdTemplateNames;
	}

	public void setFdTemplateNames(String fdTemplateNames) {
		this.fdTemplateNames = fdTemplateNames;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field, including fdModuleKey, is nulled before the parent reset, so any field
		// missing from the next request reads null rather than a previous value.
		this.fdModuleKey=null;
		this.fdRemindStatus=null;
		this.fdRemindType=null;
		this.fdNoteCategory=null;
		this.fdNoteStatus=null;
		this.fdBeforeTime=null;
		this.fdTimeUnit=null;
		this.fdRemindObject=null;
		this.fdNoteType=null;
		this.fdTemplateIds=null;
		this.fdTemplateNames=null;
		super.reset(mapping, request);
	}

	@Override
	public Class<KmsKnowledgeRemindConfig> getModelClass() {
		// Tells the parent form which model class this form converts to and from.
		return KmsKnowledgeRemindConfig.class;
	}
	
	/**
	 * Rebuilt on every call from the base map. fdTemplateIds, an ID string, is mapped to the
	 * model's fdRemindTemplates list of KmsHomeKnowledgeIntro entries. fdTemplateNames gets no
	 * entry here.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Starts from the parent's map so inherited field mappings are kept, then adds the entry
		// below.
		FormToModelPropertyMap map = super.getToModelPropertyMap();
		// The literal goes first so a null fdModuleKey gives false instead of a
		// NullPointerException. Both branches register the same converter, so for "10", any other
		// key, or null, the map ends up with the identical fdTemplateIds entry.
		if("10".equals(fdModuleKey)){
			map.put("fdTemplateIds",
					new FormConvertor_IDsToModelList("fdRemindTemplates",KmsHomeKnowledgeIntro.class));
		}else{
			map.put("fdTemplateIds",
					new FormConvertor_IDsToModelList("fdRemindTemplates",KmsHomeKnowledgeIntro.class));
		}
		
		return map;
	}

}
