/*
 * A serializable tree node that describes one relevance entry. It holds a model name, a template
 * model name and template property name, a key, module message text or a message key, a
 * no-category value and a data service. Child nodes go in its own list, which is how a tree is
 * built. The class holds only state and has no logic beyond accessors.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.sys.xform.base.service.controls.relevance.ISysFormRelevanceDataService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SysFormRelevanceNode implements Serializable {

	/**
	 * This value is fixed so that nodes serialized earlier still deserialize after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = -7966858988044958874L;
	
	private String modelName;

	private String templateModelName;

	private String templatePropertyName;

	private String key;
	
	private String moduleMessageKey;
	
	private String moduleMessage;
	
	private String noCategory;
	
	private ISysFormRelevanceDataService dataService;
	
	public String getModuleMessage() {
		return moduleMessage;
	}

	public void setModuleMessage(String moduleMessage) {
		this.moduleMessage = moduleMessage;
	}

	public ISysFormRelevanceDataService getDataService() {
		return dataService;
	}

	public void setDataService(ISysFormRelevanceDataService dataService) {
		this.dataService = dataService;
	}

	public String getNoCategory() {
		return noCategory;
	}

	public void setNoCategory(String noCategory) {
		this.noCategory = noCategory;
	}


	/**
	 * The list starts empty, not null, so callers can add children at once; it becomes null only
	 * if setChildrenList is given null.
	 */
	private List<SysFormRelevanceNode> childrenList = new ArrayList<SysFormRelevanceNode>();

	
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
	 * Returns the stored list itself, not a copy, so adding to or removing from it changes this
	 * node's children.
	 */
	public List<SysFormRelevanceNode> getChildrenList() {
		return childrenList;
	}

	public void setChildrenList(List<SysFormRelevanceNode> childrenList) {
		this.childrenList = childrenList;
	}

}
