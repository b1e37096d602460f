package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * A sign key (table km_imissive_signkey): the expiry time, kept as text, of a signed link to one
 * document.
 */
public class KmImissiveSignKey extends BaseModel {

	private String fdModelId;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	private String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	private String fdSignInfo;

	public String getFdSignInfo() {
		return fdSignInfo;
	}

	public void setFdSignInfo(String fdSignInfo) {
		this.fdSignInfo = fdSignInfo;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
