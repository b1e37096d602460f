package com.selnotix.kmss.sys.modeling.base.mobile.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobile;

public class ModelingAppMobileForm extends ExtendForm {
	@Override
	public Class getModelClass() {
		return ModelingAppMobile.class;
	}
}
