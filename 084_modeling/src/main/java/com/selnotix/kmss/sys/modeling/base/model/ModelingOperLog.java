package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingOperLogForm;

public class ModelingOperLog extends BaseModel {
	@Override
	public Class getFormClass() {
		return ModelingOperLogForm.class;
	}
}
