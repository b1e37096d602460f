package com.selnotix.kmss.sys.modeling.base.business.form;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGanttColorCustom;

public class ModelingGanttColorCustomForm extends ExtendForm {
	@Override
	public Class getModelClass() {
		return ModelingGanttColorCustom.class;
	}
}
