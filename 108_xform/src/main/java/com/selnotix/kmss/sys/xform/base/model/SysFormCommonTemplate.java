/*
 * A shared form template with a name, versioned through BaseFormTemplate using
 * SysFormCommonTempHistory records.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.sys.xform.base.forms.SysFormCommonTemplateForm;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 公用模板
 */
@SuppressWarnings("serial")
public class SysFormCommonTemplate extends BaseFormTemplate<SysFormCommonTempHistory>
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

	@Override
	public Class<SysFormCommonTemplateForm> getFormClass() {
		return SysFormCommonTemplateForm.class;
	}

	@Override
	protected SysFormCommonTempHistory cloneToHistory() {
		// copyToHistory keeps the new record's own id rather than the template's, and the
		// back-reference to this template is set afterwards.
		SysFormCommonTempHistory history = new SysFormCommonTempHistory();
		EditionManager.copyToHistory(this, history);
		history.setFdTemplate(this);
		return history;
	}
}
