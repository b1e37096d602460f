package com.selnotix.kmss.sys.modeling.base.treeview.model;

import com.selnotix.kmss.sys.modeling.base.business.model.ModelingBusinessAbstract;
import com.selnotix.kmss.sys.modeling.base.treeview.forms.ModelingTreeViewForm;

public class ModelingTreeView extends ModelingBusinessAbstract {
	@Override
	public Class getFormClass() {
		return ModelingTreeViewForm.class;
	}
}
