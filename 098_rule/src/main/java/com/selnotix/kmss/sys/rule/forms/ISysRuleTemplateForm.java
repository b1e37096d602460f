/*
 * Form contract that adds a map of rule template sub-forms to IExtendForm.
 */
package com.selnotix.kmss.sys.rule.forms;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.util.AutoHashMap;

public interface ISysRuleTemplateForm extends IExtendForm {

	public AutoHashMap getSysRuleTemplateForms();
}
