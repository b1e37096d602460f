package com.selnotix.kmss.kms.kmaps.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * The stored maps preview: the rendered category overview and when it was last built.
 */
public class KmsKmapsPreview extends BaseModel {

	private String fdPreContent;

	private Date docAlterTime;

	/**
	 * This model has no form class, so getFormClass returns null.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}

	public String getFdPreContent() {
		return fdPreContent;
	}

	public void setFdPreContent(String fdPreContent) {
		this.fdPreContent = fdPreContent;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}
}
