/*
 * Form for personal categories that maps to the SysBookmarkPersonCategory model class.
 */
package com.selnotix.kmss.sys.bookmark.forms;

import com.selnotix.kmss.sys.bookmark.model.SysBookmarkPersonCategory;

public class SysBookmarkPersonCategoryForm extends SysBookmarkCategoryForm {

	@Override
	public Class getModelClass() {
		return SysBookmarkPersonCategory.class;
	}

	
}
