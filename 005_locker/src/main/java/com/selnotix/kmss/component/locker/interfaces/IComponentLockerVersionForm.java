/*
 * Form contract for forms that nest a ComponentLockerVersionForm, adding its getter and setter on
 * top of IExtendForm.
 */
package com.selnotix.kmss.component.locker.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.component.locker.forms.ComponentLockerVersionForm;

public interface IComponentLockerVersionForm extends IExtendForm {

	public ComponentLockerVersionForm getComponentLockerVersionForm();

	public void setComponentLockerVersionForm(ComponentLockerVersionForm componentLockerVersionForm);
}
