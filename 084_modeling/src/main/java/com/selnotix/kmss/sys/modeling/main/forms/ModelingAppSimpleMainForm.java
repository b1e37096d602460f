package com.selnotix.kmss.sys.modeling.main.forms;

import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;

/**
 * Form of a record of a modeling form model that runs without a flow.
 */
public class ModelingAppSimpleMainForm extends ModelingAppModelMainBaseForm {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getModelClass() {
		return ModelingAppSimpleMain.class;
	}
}
