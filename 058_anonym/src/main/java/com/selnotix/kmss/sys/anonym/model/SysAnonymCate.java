package com.selnotix.kmss.sys.anonym.model;

import com.selnotix.kmss.sys.anonym.forms.SysAnonymCateForm;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

/**
 * 匿名发布的分类
 */
@SuppressWarnings("serial")
public class SysAnonymCate extends SysSimpleCategoryAuthTmpModel {

	@Override
	public Class<SysAnonymCateForm> getFormClass() {
		return SysAnonymCateForm.class;
	}
}
