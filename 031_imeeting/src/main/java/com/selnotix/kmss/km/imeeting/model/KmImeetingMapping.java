package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * Links a record of this module (fdModelName, fdModelId) to its id in a third system
 * (fdThirdSysId); fdMappType tells kinds of links apart.
 */
public class KmImeetingMapping extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	protected String fdModelId;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	protected String fdThirdSysId;

	public String getFdThirdSysId() {
		return fdThirdSysId;
	}

	public void setFdThirdSysId(String fdThirdSysId) {
		this.fdThirdSysId = fdThirdSysId;
	}

	protected String fdMappType;

	public String getFdMappType() {
		return fdMappType;
	}

	public void setFdMappType(String fdMappType) {
		this.fdMappType = fdMappType;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
