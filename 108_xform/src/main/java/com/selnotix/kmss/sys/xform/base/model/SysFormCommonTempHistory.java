/*
 * History version of a shared form template: it keeps the template name and a link back to the
 * SysFormCommonTemplate it was copied from. It names its form class and adds the template's id to
 * the model-to-form mapping that it inherits.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.xform.base.forms.SysFormCommonTempHistoryForm;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 公用模板的历史版本, fdTemplate 指回 SysFormCommonTemplate (在 cloneToHistory 中设置).
 */
@SuppressWarnings("serial")
public class SysFormCommonTempHistory extends BaseFormTemplateHistory
		implements InterceptFieldEnabled {

	/**
	 * 模板名称
	 */
	private String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	private SysFormCommonTemplate fdTemplate;

	public SysFormCommonTemplate getFdTemplate() {
		return fdTemplate;
	}

	public void setFdTemplate(SysFormCommonTemplate fdTemplate) {
		this.fdTemplate = fdTemplate;
	}

	@Override
	public Class<SysFormCommonTempHistoryForm> getFormClass() {
		return SysFormCommonTempHistoryForm.class;
	}

	/**
	 * An instance field, unlike the static maps of other models, so each history object builds its
	 * own map on its first call.
	 */
	private ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Copies the linked template's fdId into the form's fdTemplateId, so the form carries
			// only the id and not the template object.
			toFormPropertyMap.put("fdTemplate.fdId", "fdTemplateId");
		}
		return toFormPropertyMap;
	}
}
