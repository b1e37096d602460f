/*
 * Models one entry of a rule template: a name with a separate language JSON string, a content
 * string and a history flag. It also links to a SysRuleSetDoc, a SysRuleTemplate and a list of
 * SysRuleGlobalMapping objects. The name accessors follow the same SysLangUtil split as the other
 * rule models. getToFormPropertyMap lazily builds the mapping onto SysRuleTemplateEntryForm.
 */
package com.selnotix.kmss.sys.rule.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.rule.forms.SysRuleTemplateEntryForm;

import java.util.ArrayList;
import java.util.List;

public class SysRuleTemplateEntry extends BaseModel {

	private String fdName;

	/**
	 * Stored and returned as is; the fdName accessors neither read nor write it.
	 */
	private String fdNameLangJson;

	private SysRuleSetDoc sysRuleSetDoc;

	private String content;

	/**
	 * Starts empty, and the form property map below gives it no entry.
	 */
	private List<SysRuleGlobalMapping> sysRuleGlobalMappings = new ArrayList<>();

	private SysRuleTemplate sysRuleTemplate;

	private Boolean fdIsHistory;

	public Boolean getFdIsHistory() {
		return fdIsHistory;
	}

	public void setFdIsHistory(Boolean fdIsHistory) {
		this.fdIsHistory = fdIsHistory;
	}

	public List<SysRuleGlobalMapping> getSysRuleGlobalMappings() {
		return sysRuleGlobalMappings;
	}

	public void setSysRuleGlobalMappings(List<SysRuleGlobalMapping> sysRuleGlobalMappings) {
		this.sysRuleGlobalMappings = sysRuleGlobalMappings;
	}

	public String getFdNameLangJson() {
		return fdNameLangJson;
	}

	public void setFdNameLangJson(String fdNameLangJson) {
		this.fdNameLangJson = fdNameLangJson;
	}

	/**
	 * Delegates to SysLangUtil.getPropValue with the stored field, while getFdNameOri returns the
	 * field directly.
	 */
	public String getFdName() {
		return SysLangUtil.getPropValue(this, "fdName", fdName);
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
		SysLangUtil.setPropValue(this, "fdName", fdName);
	}

	public void setFdNameOri(String fdName) {
		this.fdName = fdName;
	}

	public String getFdNameOri() {
		return this.fdName;
	}

	public SysRuleTemplate getSysRuleTemplate() {
		return sysRuleTemplate;
	}

	public void setSysRuleTemplate(SysRuleTemplate sysRuleTemplate) {
		this.sysRuleTemplate = sysRuleTemplate;
	}

	public SysRuleSetDoc getSysRuleSetDoc() {
		return sysRuleSetDoc;
	}

	public void setSysRuleSetDoc(SysRuleSetDoc sysRuleSetDoc) {
		this.sysRuleSetDoc = sysRuleSetDoc;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public Class getFormClass() {
		return SysRuleTemplateEntryForm.class;
	}

	private ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (this.toFormPropertyMap == null) {
			this.toFormPropertyMap = new ModelToFormPropertyMap();
			this.toFormPropertyMap.putAll(super.getToFormPropertyMap());

			// 规则库
			this.toFormPropertyMap.put("sysRuleSetDoc.fdName", "sysRuleSetDocName");
			this.toFormPropertyMap.put("sysRuleSetDoc.fdId", "sysRuleSetDocId");
			// Only the template's id is mapped, to sysRuleTemplateId; unlike the rule set
			// document, its name is not mapped.
			this.toFormPropertyMap.put("sysRuleTemplate.fdId", "sysRuleTemplateId");
		}
		return toFormPropertyMap;
	}
}
