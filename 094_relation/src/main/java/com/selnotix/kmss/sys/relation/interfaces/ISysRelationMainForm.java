/*
 * Implemented by extend forms that carry one SysRelationMainForm, returned through
 * getSysRelationMainForm.
 */
package com.selnotix.kmss.sys.relation.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;

public interface ISysRelationMainForm extends IExtendForm {
	public SysRelationMainForm getSysRelationMainForm();
}
