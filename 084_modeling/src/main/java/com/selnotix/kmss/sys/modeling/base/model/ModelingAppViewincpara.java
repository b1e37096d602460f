/*
 * Persists one incoming parameter of a document view and maps it to ModelingAppViewincparaForm,
 * where the owning view appears only as docMainId.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewincparaForm;

/**
 * A parameter a document view takes in: the form field (fdField) the passed value is matched on.
 */
public class ModelingAppViewincpara extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdField;

	/**
	 * Owning view, typed as the abstract base so a parameter can belong to any view subclass.
	 */
	private ModelingAppViewBase docMain;

	public String getFdField() {
		return fdField;
	}

	public void setFdField(String fdField) {
		this.fdField = fdField;
	}

	public ModelingAppViewBase getDocMain() {
		return docMain;
	}

	public void setDocMain(ModelingAppViewBase docMain) {
		this.docMain = docMain;
	}

	@Override
	public Class getFormClass() {
		return ModelingAppViewincparaForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			// Only the owner's id reaches the form, not the view object itself.
			map.put("docMain.fdId", "docMainId");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
