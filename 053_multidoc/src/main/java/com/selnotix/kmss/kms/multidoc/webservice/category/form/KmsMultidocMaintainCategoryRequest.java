/*
 * A category maintenance request for multidoc that adds a number prefix and a template type to the
 * shared request fields.
 */
package com.selnotix.kmss.kms.multidoc.webservice.category.form;

import com.selnotix.kmss.kms.common.webservice.form.category.KmsMaintainCategoryRequest;

public class KmsMultidocMaintainCategoryRequest extends
		KmsMaintainCategoryRequest {
	private static final long serialVersionUID = 5513304851504169203L;

	/**
	 * Defaults to an empty string, so the prefix is null only if a caller sets it to null.
	 */
	private String fdNumberPrefix = "";

	public String getFdNumberPrefix() {
		return fdNumberPrefix;
	}

	public void setFdNumberPrefix(String fdNumberPrefix) {
		this.fdNumberPrefix = fdNumberPrefix;
	}

	/**
	 * Defaults to "1" when the caller supplies no type.
	 */
	private String fdTemplateType = "1";

	public String getFdTemplateType() {
		return fdTemplateType;
	}

	public void setFdTemplateType(String fdTemplateType) {
		this.fdTemplateType = fdTemplateType;
	}
}
