/*
 * Node of a tree of document models used when relations are built by directory. Each node names a
 * model, a template model, a template property name, a key and a module message key. Each node
 * also holds child nodes, so nodes nest through childrenList to any depth.
 */
package com.selnotix.kmss.sys.relation.model;

import java.util.ArrayList;
import java.util.List;

/** 
 * 文档目录关联建立的树结构模型
 *
 */
public class SysRelationDocModel {

	private String modelName;
	private String templateModelName;
	private String templatePropertyName;
	private String key;
	private String moduleMessageKey;
	private List<SysRelationDocModel> childrenList;

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getTemplateModelName() {
		return templateModelName;
	}

	public void setTemplateModelName(String templateModelName) {
		this.templateModelName = templateModelName;
	}

	public String getTemplatePropertyName() {
		return templatePropertyName;
	}

	public void setTemplatePropertyName(String templatePropertyName) {
		this.templatePropertyName = templatePropertyName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getModuleMessageKey() {
		return moduleMessageKey;
	}

	public void setModuleMessageKey(String moduleMessageKey) {
		this.moduleMessageKey = moduleMessageKey;
	}

	/**
	 * Creates and stores an empty list on the first read, so callers can add children through the
	 * getter without a null check. After setChildrenList(null), the next read creates a fresh
	 * list.
	 */
	public List<SysRelationDocModel> getChildrenList() {
		if (childrenList == null) {
			childrenList = new ArrayList<SysRelationDocModel>();
		}
		return childrenList;
	}

	public void setChildrenList(List<SysRelationDocModel> childrenList) {
		this.childrenList = childrenList;
	}

}
