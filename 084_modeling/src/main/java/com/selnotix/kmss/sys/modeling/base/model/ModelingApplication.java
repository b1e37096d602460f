package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.sys.right.interfaces.BaseAuthTmpModel;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingApplicationForm;

public class ModelingApplication extends BaseAuthTmpModel {
	@Override
	public Class getFormClass() {
		return ModelingApplicationForm.class;
	}
}
