/*
 * Category model for JDBC data sets; it adds nothing to its simple-category base except naming
 * SysFormJdbcDataSetCategoryForm as its form class.
 */
package com.selnotix.kmss.sys.xform.maindata.model;

import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.xform.maindata.forms.SysFormJdbcDataSetCategoryForm;

/**
 * 基础数据(数据集)分类
 */
@SuppressWarnings("serial")
public class SysFormJdbcDataSetCategory extends SysSimpleCategoryAuthTmpModel {

	@Override
	public Class<SysFormJdbcDataSetCategoryForm> getFormClass() {
		return SysFormJdbcDataSetCategoryForm.class;
	}
}
