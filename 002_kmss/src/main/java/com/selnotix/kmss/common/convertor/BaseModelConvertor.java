package com.selnotix.kmss.common.convertor;

/**
 * Base of the model-to-form convertors: holds the name of the form property that is written.
 */
public abstract class BaseModelConvertor {

	protected String tPropertyName;

	public String getTPropertyName() {
		return tPropertyName;
	}
}
