/*
 * Knowledge category model: the simple-category model plus a tag record and a ";"-separated
 * tag-name string for imports. getFormClass names KmsCategoryMainForm, whose getModelClass names
 * this class in return.
 */
package com.selnotix.kmss.kms.category.model;

import com.selnotix.kmss.kms.category.forms.KmsCategoryMainForm;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.tag.model.SysTagMain;

/**
 * 知识分组（分类）
 */
@SuppressWarnings("serial")
public class KmsCategoryMain extends SysSimpleCategoryAuthTmpModel {

	/**
	 * 分类的标签记录
	 */
	protected SysTagMain sysTagMain;

	public SysTagMain getSysTagMain() {
		return sysTagMain;
	}

	public void setSysTagMain(SysTagMain sysTagMain) {
		this.sysTagMain = sysTagMain;
	}

	/**
	 * 导入时带入的标签名，分号分隔
	 */
	protected String tags;

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	/**
	 * Must agree with KmsCategoryMainForm.getModelClass, which points back to this class.
	 */
	@Override
	public Class<KmsCategoryMainForm> getFormClass() {
		return KmsCategoryMainForm.class;
	}
}
