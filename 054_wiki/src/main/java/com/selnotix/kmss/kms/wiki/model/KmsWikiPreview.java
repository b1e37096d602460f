/*
 * Holds a wiki entry's preview content together with its alteration time and category ID.
 * getFormClass returns null, so callers asking this model for a form class get none.
 */
package com.selnotix.kmss.kms.wiki.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

public class KmsWikiPreview extends BaseModel {
	// 百科预览内容
	private String fdPreContent;

	// 文档修改时间
	private Date docAlterTime;

	// 百科所属分类
	private String fdCategoryId;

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

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

}
