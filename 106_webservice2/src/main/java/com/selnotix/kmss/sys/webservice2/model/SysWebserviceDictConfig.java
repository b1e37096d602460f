package com.selnotix.kmss.sys.webservice2.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * Which properties of a model the web services show (sys_webservice_dict_config): JSON with a
 * propertyList for the single record ("main") and for lists ("list").
 */
public class SysWebserviceDictConfig extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdModelName;

	private String fdMainDisplay;

	private String fdListDisplay;

	@Override
	public Class getFormClass() {
		return null;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdMainDisplay() {
		return fdMainDisplay;
	}

	public void setFdMainDisplay(String fdMainDisplay) {
		this.fdMainDisplay = fdMainDisplay;
	}

	public String getFdListDisplay() {
		return fdListDisplay;
	}

	public void setFdListDisplay(String fdListDisplay) {
		this.fdListDisplay = fdListDisplay;
	}
}
