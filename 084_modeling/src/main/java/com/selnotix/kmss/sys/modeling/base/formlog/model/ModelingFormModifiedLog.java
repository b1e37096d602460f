package com.selnotix.kmss.sys.modeling.base.formlog.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.modeling.base.formlog.form.ModelingFormModifiedLogForm;

public class ModelingFormModifiedLog extends BaseModel {
	@Override
	public Class getFormClass() {
		return ModelingFormModifiedLogForm.class;
	}
}
