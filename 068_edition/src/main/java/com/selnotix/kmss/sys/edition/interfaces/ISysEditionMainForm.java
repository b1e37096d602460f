/*
 * Lets a document form expose its embedded edition form to the core service.
 */
package com.selnotix.kmss.sys.edition.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.edition.forms.SysEditionMainForm;

public interface ISysEditionMainForm extends IExtendForm {
	public SysEditionMainForm getEditionForm() ;
}
