/*
 * Sub-form for a document's smart tags, holding a tag-id string and a tag-name string, paired with
 * the SmartTag model through getModelClass. reset clears both strings before the superclass reset,
 * so values from an earlier request are not carried over.
 */
package com.selnotix.kmss.kms.common.smartlabel.forms;

import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.kms.common.smartlabel.model.SmartTag;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public  class SmartTagForm extends BaseCoreInnerForm {
	
	/**
	 * Tag names separated by ';', the form KmsSmartTagCoreServiceImpl splits when saving to the
	 * tag library.
	 */
	private String fdTagNames;
	private String fdTagIds;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdTagIds = null;
		fdTagNames = null;
		super.reset(mapping, request);
	}

	public String getFdTagNames() {
		return fdTagNames;
	}

	public void setFdTagNames(String fdTagNames) {
		this.fdTagNames = fdTagNames;
	}

	public String getFdTagIds() {
		return fdTagIds;
	}

	public void setFdTagIds(String fdTagIds) {
		this.fdTagIds = fdTagIds;
	}

	@Override
    public Class getModelClass() {
		return SmartTag.class;
	}

	
}
