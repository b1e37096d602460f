package com.selnotix.kmss.sys.modeling.base.maintenance.model;

import com.selnotix.kmss.common.forms.ExtendForm;

public class ModelingMaintenanceLogForm extends ExtendForm {
	@Override
	public Class getModelClass() {
		return ModelingMaintenanceLog.class;
	}
}
