package com.selnotix.kmss.sys.modeling.main.model;

import com.selnotix.kmss.sys.modeling.main.forms.ModelingAppSimpleMainForm;

public class ModelingAppSimpleMain extends ModelingAppModelMainBase {
	@Override
	public Class getFormClass() {
		return ModelingAppSimpleMainForm.class;
	}
}
