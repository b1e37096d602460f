package com.selnotix.kmss.sys.modeling.base.mobile.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;

public class ModelingAppMobileListViewForm extends ExtendForm {
	@Override
	public Class getModelClass() {
		return ModelingAppMobileListView.class;
	}
}
