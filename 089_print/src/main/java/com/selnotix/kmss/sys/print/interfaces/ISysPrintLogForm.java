/*
 * Form contract that exposes a SysPrintLogForm through a getter and setter pair, on top of
 * IExtendForm.
 */
package com.selnotix.kmss.sys.print.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.print.forms.SysPrintLogForm;

public interface ISysPrintLogForm extends IExtendForm {

	public SysPrintLogForm getSysPrintLogForm();

	public void setSysPrintLogForm(SysPrintLogForm sysPrintLogForm);
	
}
