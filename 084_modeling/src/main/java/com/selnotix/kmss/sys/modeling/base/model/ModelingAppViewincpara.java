package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewincparaForm;

public class ModelingAppViewincpara extends BaseModel {
	@Override
	public Class getFormClass() {
		return ModelingAppViewincparaForm.class;
	}
}
