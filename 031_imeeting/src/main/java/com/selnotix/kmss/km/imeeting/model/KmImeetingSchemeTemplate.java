package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.km.imeeting.forms.KmImeetingSchemeTemplateForm;

/**
 * Template of agenda schemes: the defaults a scheme of its category starts with. It carries the same
 * fields and mechanisms as the meeting template, bound to KmImeetingSchemeTemplateForm.
 */
public class KmImeetingSchemeTemplate extends KmImeetingTemplate {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return KmImeetingSchemeTemplateForm.class;
	}
}
