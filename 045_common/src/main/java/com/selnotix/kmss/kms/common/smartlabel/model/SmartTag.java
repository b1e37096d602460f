/*
 * Stored smart tag record for one main model, linked through the inherited model id and model name
 * fields. It holds a tag-id string and a tag-name string that the core service splits on ';', and
 * getFormClass pairs it with SmartTagForm.
 */
package com.selnotix.kmss.kms.common.smartlabel.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.kms.common.smartlabel.forms.SmartTagForm;

public class SmartTag  extends BaseCoreInnerModel {

    private String fdTagNames;
    private String fdTagIds;

    
    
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
    
    public Class getFormClass() {
		return SmartTagForm.class;
	}
}
