package com.selnotix.kmss.sys.news.interfaces;

import com.selnotix.kmss.util.AutoHashMap;

/**
 * Form of a template whose documents are published to news categories (values:
 * SysNewsPublishCategoryForm).
 */
public interface ISysNewsPublishCategoryForm {

	public AutoHashMap getSysNewsPublishCategoryForms();
}
