/*
 * Persistent catalogue line of a wiki template: a name and an order number, tied to its
 * KmsKnowledgeWikiTemplate through fdTemplate.
 */
package com.selnotix.kmss.kms.wiki.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeWikiTemplate;

/**
 * 百科模板中的目录
 */
@SuppressWarnings("serial")
public class KmsWikiCatelogTemplate extends BaseModel {

	/**
	 * 目录名称
	 */
	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 排序号
	 */
	protected Integer fdOrder;

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * 所属百科模板
	 */
	protected KmsKnowledgeWikiTemplate fdTemplate;

	/**
	 * The test links sections with a template object that carries only an fdId.
	 */
	public KmsKnowledgeWikiTemplate getFdTemplate() {
		return fdTemplate;
	}

	public void setFdTemplate(KmsKnowledgeWikiTemplate fdTemplate) {
		this.fdTemplate = fdTemplate;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
