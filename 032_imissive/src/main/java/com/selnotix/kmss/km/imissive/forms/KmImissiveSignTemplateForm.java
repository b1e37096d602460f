/*
 * Carries a sign report template: the fdNeedContent flag plus everything KmImissiveTemplateForm
 * holds, converted to KmImissiveSignTemplate. It inherits the parent's static conversion map
 * unchanged, and reset nulls the flag before the parent's reset.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.km.imissive.model.KmImissiveSignTemplate;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 签报模板 Form
 */
public class KmImissiveSignTemplateForm extends KmImissiveTemplateForm {

	/**
	 * 是否需要正文
	 */
	private String fdNeedContent;

	public String getFdNeedContent() {
		return fdNeedContent;
	}

	public void setFdNeedContent(String fdNeedContent) {
		this.fdNeedContent = fdNeedContent;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdNeedContent = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmImissiveSignTemplate.class;
	}
}
