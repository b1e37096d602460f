package com.selnotix.kmss.sys.modeling.main.forms;

import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;

public class ModelingAppSimpleMainForm extends ModelingAppModelMainBaseForm {
	@Override
	public Class getModelClass() {
		return ModelingAppSimpleMain.class;
	}
}
