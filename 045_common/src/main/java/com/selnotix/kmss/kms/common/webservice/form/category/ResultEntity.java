package com.selnotix.kmss.kms.common.webservice.form.category;

import java.io.Serializable;

/**
 * A category added through the web service: its new id and its name.
 */
public class ResultEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fdId;

	private String fdName;

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
}
