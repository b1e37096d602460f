/*
 * Form contract that exposes a SysPrintTemplateForm through a getter and setter pair;
 * updateMainForm in the template core service takes forms of this type.
 */
package com.selnotix.kmss.sys.print.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.print.forms.SysPrintTemplateForm;

public interface ISysPrintTemplateForm extends IExtendForm {

	public SysPrintTemplateForm getSysPrintTemplateForm();

	public void setSysPrintTemplateForm(SysPrintTemplateForm sysPrintTemplateForm);
	
}
