/*
 * A serializable description of a portlet: its owning module, message key, URLs for more, content
 * and create actions, a document link, and bean names for head, content and category. It also
 * holds a template class and a module node. Every field is a string set and read through a
 * matching getter and setter, with no checks, defaults or derived values.
 */
package com.selnotix.kmss.sys.config.design;

import java.io.Serializable;

public class SysCfgPortlet implements Serializable{
	
	private String moduleKey;
	
	private String messageKey;

	private String moreURL;
	
	private String contentURL;
	
	private String docLink;
	
	private String headBean;

	private String contentBean;

	
	private String cateBean;
	
	/**
	 * Kept as a class-name string; nothing here loads the class.
	 */
	private String templateClass;

	
	private String createURL;
	
	/**
	 * Stored as given, with no parsing or lookup done in this class.
	 */
	private String moduleNode;

	
	public String getContentBean() {
		return contentBean;
	}

	public void setContentBean(String contentBean) {
		this.contentBean = contentBean;
	}

	public String getContentURL() {
		return contentURL;
	}

	public void setContentURL(String contentURL) {
		this.contentURL = contentURL;
	}

	public String getDocLink() {
		return docLink;
	}

	public void setDocLink(String docLink) {
		this.docLink = docLink;
	}

	public String getHeadBean() {
		return headBean;
	}

	public void setHeadBean(String headBean) {
		this.headBean = headBean;
	}

	public String getMoreURL() {
		return moreURL;
	}

	public void setMoreURL(String moreURL) {
		this.moreURL = moreURL;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getCateBean() {
		return cateBean;
	}

	public void setCateBean(String cateBean) {
		this.cateBean = cateBean;
	}

	public String getTemplateClass() {
		return templateClass;
	}

	public void setTemplateClass(String templateClass) {
		this.templateClass = templateClass;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getCreateURL() {
		return createURL;
	}

	public void setCreateURL(String createURL) {
		this.createURL = createURL;
	}

	public String getModuleNode() {
		return moduleNode;
	}

	public void setModuleNode(String moduleNode) {
		this.moduleNode = moduleNode;
	}

}
