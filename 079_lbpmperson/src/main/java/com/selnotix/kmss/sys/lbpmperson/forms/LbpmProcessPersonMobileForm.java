/*
 * Adds mobile display fields on top of LbpmProcessPersonForm: subject, model text, current node
 * names and a view URL. All are plain strings with bare getters and setters, no defaults and no
 * validation.
 */
package com.selnotix.kmss.sys.lbpmperson.forms;

public class LbpmProcessPersonMobileForm extends LbpmProcessPersonForm {

	private static final long serialVersionUID = 1L;
	
	private String subject;
	
	private String modelText;
	
	private String currentNodeNames;
	
	private String viewURL;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getModelText() {
		return modelText;
	}

	public void setModelText(String modelText) {
		this.modelText = modelText;
	}

	public String getViewURL() {
		return viewURL;
	}

	public void setViewURL(String viewURL) {
		this.viewURL = viewURL;
	}

	public String getCurrentNodeNames() {
		return currentNodeNames;
	}

	public void setCurrentNodeNames(String currentNodeNames) {
		this.currentNodeNames = currentNodeNames;
	}


	
}
