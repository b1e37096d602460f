/*
 * Form bean bound to KmImissiveReceiveTemplate that adds one string field, fdNeedContent, to the
 * template form it extends.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmImissiveReceiveTemplateForm  extends KmImissiveTemplateForm{
	
	private String fdNeedContent;	
	
	/**
	 * Clears fdNeedContent before the parent reset runs, so a reused form does not carry the
	 * previous request's value.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdNeedContent = null;
		super.reset(mapping, request);
	}
	
	@Override
	public Class getModelClass() {
		return KmImissiveReceiveTemplate.class;
	}

	public String getFdNeedContent() {
		return fdNeedContent;
	}

	public void setFdNeedContent(String fdNeedContent) {
		this.fdNeedContent = fdNeedContent;
	}
	
}
