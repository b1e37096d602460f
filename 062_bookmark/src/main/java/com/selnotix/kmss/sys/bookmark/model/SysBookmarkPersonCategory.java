/*
 * Personal bookmark category model, paired with SysBookmarkPersonCategoryForm for form conversion.
 */
package com.selnotix.kmss.sys.bookmark.model;

import com.selnotix.kmss.sys.bookmark.forms.SysBookmarkPersonCategoryForm;

public class SysBookmarkPersonCategory extends SysBookmarkCategory {

	@Override
	public Class getFormClass() {
        return SysBookmarkPersonCategoryForm.class;
    }
}
