package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingPortletCfgForm;

public class ModelingPortletCfg extends BaseModel {
	@Override
	public Class getFormClass() {
		return ModelingPortletCfgForm.class;
	}
}
