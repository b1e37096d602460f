/*
 * Holds a list of favorite category forms for one submission and has no model class. Reset empties
 * the list so a reused form starts with none.
 */
package com.selnotix.kmss.sys.person.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SysPersonFavoriteCategoryAllForm extends ExtendForm {

	/**
	 * A raw AutoArrayList is assigned to a typed list, hence the unchecked suppression.
	 */
	@SuppressWarnings(value = { "unchecked" })
	private List<SysPersonFavoriteCategoryForm> categories = 
			new AutoArrayList(SysPersonFavoriteCategoryForm.class);

	public List<SysPersonFavoriteCategoryForm> getCategories() {
		return categories;
	}

	public void setCategories(List<SysPersonFavoriteCategoryForm> categories) {
		this.categories = categories;
	}

	public Class<?> getModelClass() {
		return null;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clearing keeps the same list instance, including one set through the setter.
		super.reset(mapping, request);
		categories.clear();
	}

}
