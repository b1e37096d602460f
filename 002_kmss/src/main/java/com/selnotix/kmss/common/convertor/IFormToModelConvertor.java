package com.selnotix.kmss.common.convertor;

/**
 * Copies one form property onto the model. The service runs each convertor of a form's
 * FormToModelPropertyMap with a context whose source property is the map key.
 */
public interface IFormToModelConvertor {

	public void excute(ConvertorContext ctx) throws Exception;

	/**
	 * @return the model property written by this convertor
	 */
	public String getTPropertyName();
}
