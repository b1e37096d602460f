/*
 * Holds the name and category of a meeting item as strings and binds them to KmResourceMeetingItem
 * with no extra converters.
 */
package com.selnotix.kmss.km.resource.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.resource.model.KmResourceMeetingItem;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

@SuppressWarnings("serial")
public class KmResourceMeetingItemForm extends ExtendForm {

	/**
	 * 项名称
	 */
	private String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 所属类别
	 */
	private String fdCategory = null;

	public String getFdCategory() {
		return fdCategory;
	}

	public void setFdCategory(String fdCategory) {
		this.fdCategory = fdCategory;
	}

	/**
	 * Clears both fields before the superclass reset, so a reused form starts blank.
	 */
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		fdName = null;
		fdCategory = null;
		super.reset(mapping, request);
	}

	/**
	 * The same model type that KmResourceInfoContainsForm resolves its fdItemId to.
	 */
	public Class getModelClass() {
		return KmResourceMeetingItem.class;
	}

}
