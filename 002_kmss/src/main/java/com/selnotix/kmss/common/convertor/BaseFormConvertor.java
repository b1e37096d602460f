package com.selnotix.kmss.common.convertor;

/**
 * Base of the form-to-model convertors: holds the name of the model property that is written.
 */
public abstract class BaseFormConvertor {

	protected String tPropertyName;

	public String getTPropertyName() {
		return tPropertyName;
	}
}
