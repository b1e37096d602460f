/*
 * Carries the three inputs of a counted category tree query as plain strings, each with a getter
 * and a setter. Any of them may be left null.
 */
package com.selnotix.kmss.sys.category.rest.vo;

/**
 * 带文档数的分类树查询：模型名、上级分类ID、模板名
 */
public class SysCategoryCountTreeRequest {

	private String modelName;

	private String parentId;

	private String templateName;

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
}
