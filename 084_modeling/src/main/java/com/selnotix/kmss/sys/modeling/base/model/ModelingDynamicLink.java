package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

/**
 * A short link of a modeling application: linkKey names it and linkType ("pc" or mobile) tells which page it opens.
 */
public class ModelingDynamicLink extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	private String linkKey;

	private String linkType;

	private ModelingApplication fdApplication;

	public String getLinkKey() {
		return linkKey;
	}

	public void setLinkKey(String linkKey) {
		this.linkKey = linkKey;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public ModelingApplication getFdApplication() {
		return fdApplication;
	}

	public void setFdApplication(ModelingApplication fdApplication) {
		this.fdApplication = fdApplication;
	}

	/**
	 * Made by the service, never edited through a form.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
