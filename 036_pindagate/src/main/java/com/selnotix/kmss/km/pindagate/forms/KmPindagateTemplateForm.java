package com.selnotix.kmss.km.pindagate.forms;

import com.selnotix.kmss.km.pindagate.model.KmPindagateTemplate;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpForm;

/**
 * Form of a survey template (KmPindagateTemplate). The template has no screen: the rights service reads it as a form
 * when a survey is drafted from the template, to copy the template's rights to the survey.
 */
public class KmPindagateTemplateForm extends ExtendAuthTmpForm {

	@Override
	public Class<KmPindagateTemplate> getModelClass() {
		return KmPindagateTemplate.class;
	}
}
