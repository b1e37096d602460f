/*
 * Form of one incoming-parameter row of a view, holding the field name and the owning view's id,
 * converted to ModelingAppViewincpara. Its instances are the elements of ModelingAppViewBaseForm's
 * listIncPara_Form.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewincpara;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form row of a parameter a document view takes in.
 */
public class ModelingAppViewincparaForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdField;

	/**
	 * Id of the view this row belongs to.
	 */
	private String docMainId;

	public String getFdField() {
		return fdField;
	}

	public void setFdField(String fdField) {
		this.fdField = fdField;
	}

	public String getDocMainId() {
		return docMainId;
	}

	public void setDocMainId(String docMainId) {
		this.docMainId = docMainId;
	}

	/**
	 * Clears both fields before binding, then resets the inherited ones.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdField = null;
		docMainId = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return ModelingAppViewincpara.class;
	}
}
