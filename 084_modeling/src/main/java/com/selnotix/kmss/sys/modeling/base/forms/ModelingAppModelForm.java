package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;

public class ModelingAppModelForm extends ModelingAppModelBaseForm {
	@Override
	public Class getModelClass() {
		return ModelingAppModel.class;
	}
}
