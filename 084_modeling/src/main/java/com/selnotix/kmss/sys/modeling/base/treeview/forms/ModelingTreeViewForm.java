/*
 * Form bean for a tree view that binds to the ModelingTreeView model and carries the view's
 * configuration text in fdConfig.
 */
package com.selnotix.kmss.sys.modeling.base.treeview.forms;

import com.selnotix.kmss.sys.modeling.base.business.form.ModelingBusinessAbstractForm;
import com.selnotix.kmss.sys.modeling.base.treeview.model.ModelingTreeView;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingTreeViewForm extends ModelingBusinessAbstractForm {

	@Override
	public Class<ModelingTreeView> getModelClass() {
		return ModelingTreeView.class;
	}


	private String fdConfig;

	public String getFdConfig() {
		return fdConfig;
	}

	public void setFdConfig(String fdConfig) {
		this.fdConfig = fdConfig;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Cleared before the parent reset so a config value from an earlier use of this form
		// instance does not remain.
		this.fdConfig = null;
		super.reset(mapping, request);
	}
}
