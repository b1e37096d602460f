package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewincpara;

public class ModelingAppViewincparaForm extends ExtendForm {
	@Override
	public Class getModelClass() {
		return ModelingAppViewincpara.class;
	}
}
