/*
 * Request form for wiki category maintenance calls. It adds a template ID string to the inherited
 * category fields, and the add and update processors cast incoming requests to this type.
 */
package com.selnotix.kmss.kms.wiki.webservice.category.form;

import com.selnotix.kmss.kms.common.webservice.form.category.KmsMaintainCategoryRequest;

public class KmsWikiMaintainCategoryRequest extends
		KmsMaintainCategoryRequest {

	private static final long serialVersionUID = -1522282295340812216L;

	/**
	 * 模板ID
	 */
	private String fdTemplateId;
	
	public String getFdTemplateId() {
		return fdTemplateId;
	}
	
	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

}
