package com.selnotix.kmss.sys.modeling.base.mobile.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.modeling.base.mobile.forms.ModelingAppMobileForm;

public class ModelingAppMobile extends BaseModel {
	@Override
	public Class getFormClass() {
		return ModelingAppMobileForm.class;
	}
}
