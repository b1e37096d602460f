/*
 * Models a topic category with an optional property template for its topics and an untyped list of
 * posts. getFormClass points the edit page at KmsKmtopicCategoryForm.
 */
package com.selnotix.kmss.kms.kmtopic.model;

import com.selnotix.kmss.kms.kmtopic.forms.KmsKmtopicCategoryForm;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题分类
 */
@SuppressWarnings("serial")
public class KmsKmtopicCategory extends SysSimpleCategoryAuthTmpModel
		implements ISysPropertyTemplate {

	/**
	 * 属性模板
	 */
	protected SysPropertyTemplate sysPropertyTemplate;

	@Override
	public SysPropertyTemplate getSysPropertyTemplate() {
		return sysPropertyTemplate;
	}

	@Override
	public void setSysPropertyTemplate(SysPropertyTemplate sysPropertyTemplate) {
		this.sysPropertyTemplate = sysPropertyTemplate;
	}

	/**
	 * 所属岗位
	 */
	protected List docPosts = new ArrayList();

	/**
	 * The list starts empty, and the getter hands out the stored list itself, so changes made
	 * through it change the category.
	 */
	public List getDocPosts() {
		return docPosts;
	}

	public void setDocPosts(List docPosts) {
		this.docPosts = docPosts;
	}

	@Override
	public Class<KmsKmtopicCategoryForm> getFormClass() {
		return KmsKmtopicCategoryForm.class;
	}
}
