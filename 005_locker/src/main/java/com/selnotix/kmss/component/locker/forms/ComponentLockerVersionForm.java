/*
 * Form for ComponentLockerVersion that holds the version as text, on top of what BaseCoreInnerForm
 * provides.
 */
package com.selnotix.kmss.component.locker.forms;

import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.component.locker.model.ComponentLockerVersion;

public class ComponentLockerVersionForm extends BaseCoreInnerForm {
	/**
	 * Starts at "0", so a new form carries a version before one is ever set.
	 */
	private String fdVersion = "0";
	@Override
	public Class getModelClass() {
		return ComponentLockerVersion.class;
	}
	public String getFdVersion() {
		return fdVersion;
	}
	public void setFdVersion(String fdVersion) {
		this.fdVersion = fdVersion;
	}


}
