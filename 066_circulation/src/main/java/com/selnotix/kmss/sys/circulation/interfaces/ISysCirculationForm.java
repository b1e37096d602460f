/*
 * Form contract for documents that carry circulation, exposing their embedded circulation form
 * alongside the extended form methods.
 */
package com.selnotix.kmss.sys.circulation.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.circulation.forms.CirculationForm;

public interface ISysCirculationForm extends IExtendForm {

	public CirculationForm getCirculationForm();
}
