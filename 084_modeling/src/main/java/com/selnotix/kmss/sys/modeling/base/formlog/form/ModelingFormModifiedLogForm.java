package com.selnotix.kmss.sys.modeling.base.formlog.form;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFormModifiedLog;

public class ModelingFormModifiedLogForm extends ExtendForm {
	@Override
	public Class getModelClass() {
		return ModelingFormModifiedLog.class;
	}
}
