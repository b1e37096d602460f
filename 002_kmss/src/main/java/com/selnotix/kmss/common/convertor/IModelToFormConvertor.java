package com.selnotix.kmss.common.convertor;

/**
 * Copies one model property onto the form. The service runs each convertor of a model's
 * ModelToFormPropertyMap with a context whose source property is the map key.
 */
public interface IModelToFormConvertor {

	public void excute(ConvertorContext ctx) throws Exception;

	/**
	 * @return the form property written by this convertor
	 */
	public String getTPropertyName();
}
