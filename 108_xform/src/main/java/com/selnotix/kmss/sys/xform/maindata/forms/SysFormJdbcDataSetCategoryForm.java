/*
 * Category form for data sets; every field and behavior comes from the authorized simple-category
 * base, and only the model class is set here.
 */
package com.selnotix.kmss.sys.xform.maindata.forms;

import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSetCategory;

/**
 * 基础数据(数据集)分类表单
 */
@SuppressWarnings("serial")
public class SysFormJdbcDataSetCategoryForm extends SysSimpleCategoryAuthTmpForm {

	@Override
	public Class<SysFormJdbcDataSetCategory> getModelClass() {
		return SysFormJdbcDataSetCategory.class;
	}
}
