package com.selnotix.kmss.sys.modeling.base.profile.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.profile.model.ModelingAppNav;

public class ModelingAppNavForm extends ExtendForm {
	@Override
	public Class getModelClass() {
		return ModelingAppNav.class;
	}
}
