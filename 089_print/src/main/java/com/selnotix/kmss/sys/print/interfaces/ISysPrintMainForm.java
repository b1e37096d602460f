/*
 * Form contract that adds a print template id, held as a string, to IExtendForm.
 */
package com.selnotix.kmss.sys.print.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;

public interface ISysPrintMainForm extends IExtendForm{

	public String getPrintTemplateId();

	public void setPrintTemplateId(String printTemplateId);
	
}
