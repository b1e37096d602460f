/*
 * Model with a name, a category and the list kmResourceInfoContains, linked to
 * KmResourceMeetingItemForm through getFormClass.
 */
package com.selnotix.kmss.km.resource.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.resource.forms.KmResourceMeetingItemForm;

import java.util.ArrayList;
import java.util.List;

public class KmResourceMeetingItem extends BaseModel {

	protected String fdName;

	public String getFdName() {
		return this.fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	protected String fdCategory;

	public String getFdCategory() {
		return this.fdCategory;
	}

	public void setFdCategory(String fdCategory) {
		this.fdCategory = fdCategory;
	}

	public Class getFormClass() {
		return KmResourceMeetingItemForm.class;
	}
	
	/**
	 * Starts as an empty ArrayList, so the getter returns null only after null is passed to
	 * setKmResourceInfoContains.
	 */
	private List kmResourceInfoContains = new ArrayList();

	public List getKmResourceInfoContains() {
		return this.kmResourceInfoContains;
	}

	public void setKmResourceInfoContains(List kmResourceInfoContains) {
		this.kmResourceInfoContains = kmResourceInfoContains;
	}

}
