package com.selnotix.kmss.sys.simplecategory.forms;

import com.selnotix.kmss.common.forms.IExtendForm;

/**
 * 简单分类表单
 */
public interface ISysSimpleCategoryForm extends IExtendForm {

	/**
	 * 是否继承上级分类的维护者，"true"或"false"
	 */
	public String getFdIsinheritMaintainer();
}
