package com.selnotix.kmss.sys.modeling.base.profile.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.modeling.base.profile.forms.ModelingAppNavForm;

public class ModelingAppNav extends BaseModel {
	@Override
	public Class getFormClass() {
		return ModelingAppNavForm.class;
	}
}
