/*
 * Web form that reports ComponentLockerMain as its model class and adds no fields of its own.
 */
package com.selnotix.kmss.component.locker.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.component.locker.model.ComponentLockerMain;

public class ComponentLockerMainForm extends ExtendForm {

	public Class<?> getModelClass() {
		return ComponentLockerMain.class;
	}


}
