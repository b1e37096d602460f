/*
 * Persistent wiki template that carries only a name beyond what BaseModel gives. Catalogue
 * templates link to it through their fdTemplate field.
 */
package com.selnotix.kmss.kms.knowledge.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 百科模板：分类下新建百科时使用的目录模板
 */
@SuppressWarnings("serial")
public class KmsKnowledgeWikiTemplate extends BaseModel {

	/**
	 * 模板名称
	 */
	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
