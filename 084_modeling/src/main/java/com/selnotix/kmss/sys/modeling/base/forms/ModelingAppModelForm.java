/*
 * Adds the fdTree text to the shared model form fields and binds the form to ModelingAppModel.
 * reset clears fdTree, then hands over to the base form's reset.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of a modeling form model (the form design of an application's data).
 */
public class ModelingAppModelForm extends ModelingAppModelBaseForm {

	private static final long serialVersionUID = 1L;

	private String fdTree;

	public String getFdTree() {
		return fdTree;
	}

	public void setFdTree(String fdTree) {
		this.fdTree = fdTree;
	}

	/**
	 * fdTree must be cleared here because the base reset does not know this field.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdTree = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return ModelingAppModel.class;
	}
}
