package com.selnotix.kmss.sys.modeling.base.space.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.space.model.ModelingAppSpace;

public class ModelingAppSpaceForm extends ExtendForm {
	@Override
	public Class getModelClass() {
		return ModelingAppSpace.class;
	}
}
