/*
 * Represents one entry row of a rule template for the SysRuleTemplateEntry model. It holds a name
 * with its language JSON, content text, a history flag, and ids linking it to a rule set document
 * and to the owning SysRuleTemplate. SysRuleTemplateForm keeps these rows as elements of its entry
 * list. getToModelPropertyMap converts both ids into model references, and reset clears all seven
 * fields before calling the parent reset.
 */
package com.selnotix.kmss.sys.rule.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.rule.model.SysRuleSetDoc;
import com.selnotix.kmss.sys.rule.model.SysRuleTemplate;
import com.selnotix.kmss.sys.rule.model.SysRuleTemplateEntry;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysRuleTemplateEntryForm extends ExtendForm {

	private String fdName;

	private String fdNameLangJson;

	private String sysRuleSetDocId;

	private String sysRuleSetDocName;

	/**
	 * Each entry carries its template id for the converter below. That converter's target name,
	 * sysRuleTemplate, matches the name the template form passes to its list converter.
	 */
	private String sysRuleTemplateId;

	private String content;

	/**
	 * A boxed Boolean, so after reset it is null, which is distinct from false.
	 */
	private Boolean fdIsHistory;

	public Boolean getFdIsHistory() {
		return fdIsHistory;
	}

	public void setFdIsHistory(Boolean fdIsHistory) {
		this.fdIsHistory = fdIsHistory;
	}

	public String getFdNameLangJson() {
		return fdNameLangJson;
	}

	public void setFdNameLangJson(String fdNameLangJson) {
		this.fdNameLangJson = fdNameLangJson;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getSysRuleSetDocId() {
		return sysRuleSetDocId;
	}

	public String getSysRuleTemplateId() {
		return sysRuleTemplateId;
	}

	public void setSysRuleTemplateId(String sysRuleTemplateId) {
		this.sysRuleTemplateId = sysRuleTemplateId;
	}

	public void setSysRuleSetDocId(String sysRuleSetDocId) {
		this.sysRuleSetDocId = sysRuleSetDocId;
	}

	public String getSysRuleSetDocName() {
		return sysRuleSetDocName;
	}

	public void setSysRuleSetDocName(String sysRuleSetDocName) {
		this.sysRuleSetDocName = sysRuleSetDocName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public Class getModelClass() {
		return SysRuleTemplateEntry.class;
	}

	/**
	 * Filled once on first use and shared by later calls on the same form.
	 */
	private FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			toModelPropertyMap.put("sysRuleSetDocId",
					new FormConvertor_IDToModel("sysRuleSetDoc",
							SysRuleSetDoc.class));
			// The second link, resolved with SysRuleTemplate as the model class.
			toModelPropertyMap.put("sysRuleTemplateId",
					new FormConvertor_IDToModel("sysRuleTemplate",
							SysRuleTemplate.class));
		}
		return toModelPropertyMap;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		content = null;
		sysRuleSetDocId = null;
		sysRuleSetDocName = null;
		sysRuleTemplateId = null;
		fdName = null;
		fdNameLangJson = null;
		fdIsHistory = null;
		super.reset(mapping, request);
	}
}
