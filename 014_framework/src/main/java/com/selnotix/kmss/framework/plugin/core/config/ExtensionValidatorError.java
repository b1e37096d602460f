/*
 * Carries one validation failure: the element that failed, a message and an optional exception.
 * The fields are plain and unchecked, so any of them may be null.
 */
package com.selnotix.kmss.framework.plugin.core.config;

public class ExtensionValidatorError {

	private IExtensionElement element;

	private String info;

	private Exception ex;

	public IAttributeElement getValidateElement() {
		return this.element;
	}

	public void setValidateElement(IExtensionElement element) {
		this.element = element;
	}

	public void setValidateErrorInfo(String info) {
		this.info = info;
	}

	public String getValidateErrorInfo() {
		return this.info;
	}

	public Exception getException() {
		return ex;
	}

	public void setException(Exception ex) {
		this.ex = ex;
	}
}
