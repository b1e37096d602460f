package com.selnotix.kmss.sys.modeling.base.business.model;

import com.selnotix.kmss.sys.modeling.base.business.form.ModelingMindMapForm;

public class ModelingMindMap extends ModelingBusinessAbstract {
	@Override
	public Class getFormClass() {
		return ModelingMindMapForm.class;
	}
}
