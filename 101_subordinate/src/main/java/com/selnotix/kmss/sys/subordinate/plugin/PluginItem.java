/*
 * Mutable holder for one configured extension entry. PluginUtil copies into it the extension's
 * modelName, message keys, type, index, list and view paths, and its provider object. PluginUtil
 * uses modelName as the key in its config map and moduleMessageKey as the group it is listed under
 * in the module map. ModelTreeService uses messageKey as a node label.
 */
package com.selnotix.kmss.sys.subordinate.plugin;

public class PluginItem {

	private String modelName;

	private String messageKey;

	private String moduleMessageKey;

	private String type;

	private String indexPath;

	private String listPath;

	private String viewPath;

	/**
	 * Because items are cached once in PluginUtil's static maps, every lookup of this item returns
	 * this same provider reference.
	 */
	private AbstractSubordinateProvider provider;

	public String getModuleMessageKey() {
		return moduleMessageKey;
	}

	public void setModuleMessageKey(String moduleMessageKey) {
		this.moduleMessageKey = moduleMessageKey;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIndexPath() {
		return indexPath;
	}

	public void setIndexPath(String indexPath) {
		this.indexPath = indexPath;
	}

	public String getListPath() {
		return listPath;
	}

	public void setListPath(String listPath) {
		this.listPath = listPath;
	}

	public String getViewPath() {
		return viewPath;
	}

	public void setViewPath(String viewPath) {
		this.viewPath = viewPath;
	}

	public AbstractSubordinateProvider getProvider() {
		return provider;
	}

	public void setProvider(AbstractSubordinateProvider provider) {
		this.provider = provider;
	}

}
