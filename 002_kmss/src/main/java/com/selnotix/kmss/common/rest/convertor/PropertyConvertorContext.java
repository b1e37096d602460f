package com.selnotix.kmss.common.rest.convertor;

import javax.servlet.http.HttpServletRequest;

/**
 * What a property convertor of a list column works with: the request, the model and list
 * method, the column's property and the convertor's settings ("key:value;key:value").
 */
public class PropertyConvertorContext {

	private HttpServletRequest request;

	private String modelName;

	private String method;

	private String property;

	private String convertorProps;

	public PropertyConvertorContext(HttpServletRequest request, String modelName, String method,
			String property, String convertorProps) {
		this.request = request;
		this.modelName = modelName;
		this.method = method;
		this.property = property;
		this.convertorProps = convertorProps;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public String getModelName() {
		return modelName;
	}

	public String getMethod() {
		return method;
	}

	public String getProperty() {
		return property;
	}

	public String getConvertorProps() {
		return convertorProps;
	}
}
