package com.selnotix.kmss.sys.news.interfaces;

import java.util.List;

/**
 * A template whose documents are published to news categories.
 */
public interface ISysNewsPublishCategoryModel {

	public List getSysNewsPublishCategorys();

	public void setSysNewsPublishCategorys(List sysNewsPublishCategorys);
}
