/*
 * Persisted record that ties a privilege key to a related id, a model name and a main record id,
 * all kept as plain strings.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.common.model.BaseModel;

public class KmsWebserviceAuth extends BaseModel {

	private static final long serialVersionUID = -31039783809211661L;
	private String priviledgeKey;
	private String relateId;
	private String fdModelName;
	private String fdMainId;

	public String getPriviledgeKey() {
		return priviledgeKey;
	}

	public void setPriviledgeKey(String priviledgeKey) {
		this.priviledgeKey = priviledgeKey;
	}

	public String getRelateId() {
		return relateId;
	}

	public void setRelateId(String relateId) {
		this.relateId = relateId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	/**
	 * Returns null, so this model names no form class for the generic model-to-form conversion.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
