package com.selnotix.kmss.sys.modeling.base.model;

/**
 * A property imported by a modeling import config.
 */
public class ModelingImportProperty extends ModelingTransportProperty {

	private static final long serialVersionUID = 1L;
}
