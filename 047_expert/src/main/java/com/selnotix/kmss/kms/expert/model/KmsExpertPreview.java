/*
 * Preview record holding preview content, the time it was changed and the category id it belongs
 * to.
 */
package com.selnotix.kmss.kms.expert.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

public class KmsExpertPreview extends BaseModel {
	private String fdPreContent;

	@Override
	public Class getFormClass() {
		// Returns null, so no form class is declared for this model.
		return null;
	}

	public String getFdPreContent() {
		return fdPreContent;
	}

	public void setFdPreContent(String fdPreContent) {
		this.fdPreContent = fdPreContent;
	}

	private Date docAlterTime;

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}
	
	// 分类id
	private String fdCategoryId;

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}
}
