package com.selnotix.kmss.common.model;

import java.util.List;

import com.selnotix.kmss.sys.category.model.SysCategoryMain;

/**
 * A template that documents are created from, filed under a category.
 */
public interface IBaseTemplateModel extends IBaseModel {

	public String getFdName();

	public SysCategoryMain getDocCategory();

	/** the people who may maintain the template (its own and those of the category chain) */
	public List getAuthAllEditors();

	/** the people who may use the template */
	public List getAuthAllReaders();
}
